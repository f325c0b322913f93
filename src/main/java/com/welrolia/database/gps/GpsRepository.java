/*
 * Stores GPS and network status events in a one-table SQLite file and hands them back for upload.
 * Inserts, reads and deletes all queue on one static single-thread executor, so they run one at a
 * time in the order called; a read started after an insert therefore sees that row. Each event
 * that is read carries its row id, which remove later uses to delete exactly those rows.
 */
package com.welrolia.database.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The GPS and network status events kept until they are uploaded. Writes and reads run on a
 * background thread; read results come back on the main thread.
 */
public class GpsRepository {

    /**
     * Called on the main thread with the events ordered by row id; the list is empty when none are
     * stored.
     */
    public interface SetGpsInfo {
        void setGpsInfo(List<GpsInfo> infoList);
    }

    /**
     * Static, so every GpsRepository queues onto the same thread and database work from different
     * instances never overlaps.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final GpsDatabase database;

    public GpsRepository(Context context) {
        database = new GpsDatabase(context.getApplicationContext());
    }

    public void insertGpsInfo(GpsInfo info) {
        // The values are copied out of the event on the caller's thread. The booleans are stored
        // as 1 or 0 because SQLite has no boolean column type.
        final ContentValues values = new ContentValues();
        values.put("event", info.event);
        values.put("gpsEnabled", info.gpsEnabled ? 1 : 0);
        values.put("networkConnected", info.networkConnected ? 1 : 0);
        values.put("time", info.time);
        executor.execute(() -> database.getWritableDatabase().insert("gps_info", null, values));
    }

    public void getGpsInfo(final SetGpsInfo callback) {
        // Built inside the call so that any thread may call it; it always posts to the main
        // looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final List<GpsInfo> infoList = new ArrayList<>();
            try (Cursor cursor = database.getReadableDatabase().query("gps_info", null, null, null, null, null, "id")) {
                while (cursor.moveToNext()) {
                    GpsInfo info = new GpsInfo(cursor.getString(cursor.getColumnIndexOrThrow("event")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("gpsEnabled")) == 1,
                            cursor.getInt(cursor.getColumnIndexOrThrow("networkConnected")) == 1,
                            cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    // The constructor takes no id, so it is set here from the row; remove depends
                    // on it.
                    info.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                    infoList.add(info);
                }
            }
            // The list is read to the end before it is posted, so the callback never sees a partly
            // read list.
            mainHandler.post(() -> callback.setGpsInfo(infoList));
        });
    }

    /** Deletes the given rows, e.g. those an upload has sent, and keeps any stored since. */
    public void remove(final List<GpsInfo> infoList) {
        executor.execute(() -> {
            for (GpsInfo info : infoList) {
                // Deletes each row by its id, one statement per event; an id that matches no row
                // deletes nothing.
                database.getWritableDatabase().delete("gps_info", "id = ?", new String[]{String.valueOf(info.id)});
            }
        });
    }

    private static class GpsDatabase extends SQLiteOpenHelper {

        GpsDatabase(Context context) {
            super(context, "gps_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE gps_info (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT,"
                    + " gpsEnabled INTEGER, networkConnected INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
