/*
 * Keeps route points in a one-table SQLite file and returns them for upload, oldest first.
 * Inserts, deletions by id and the asynchronous read all run on one static single-thread executor,
 * so they happen in call order, and the read's list is delivered to the main thread.
 * getAllLocations and deleteAll instead run on whatever thread calls them. Each point that is read
 * carries its row id, which remove uses to delete just those points.
 */
package com.welrolia.database.location;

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
 * The route points that the location service stores while the user is punched in. Writes and
 * reads run on a background thread; read results come back on the main thread.
 */
public class LocationRepository {

    public interface SetLocations {
        void setLocations(List<MyLocation> locations);
    }

    /**
     * Shared by all instances, so queued work from any LocationRepository runs one task at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LocationDatabase database;

    public LocationRepository(Context context) {
        database = new LocationDatabase(context.getApplicationContext());
    }

    public void insertLocation(final MyLocation location) {
        // The values are taken from the point on the caller's thread, so later changes to that
        // MyLocation do not alter the queued insert.
        final ContentValues values = new ContentValues();
        values.put("latitude", location.latitude);
        values.put("longitude", location.longitude);
        values.put("time", location.time);
        values.put("accuracy", location.accuracy);
        values.put("provider", location.provider);
        values.put("address", location.address);
        values.put("distance", location.distance);
        executor.execute(() -> database.getWritableDatabase().insert("location", null, values));
    }

    public void getLocations(final SetLocations callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // Calls getAllLocations on the executor thread, which keeps the cursor work off the
            // main thread.
            final List<MyLocation> locations = getAllLocations();
            mainHandler.post(() -> callback.setLocations(locations));
        });
    }

    /** Every stored point, oldest first, read on the calling thread. */
    public List<MyLocation> getAllLocations() {
        List<MyLocation> locations = new ArrayList<>();
        // Ordering by the autoincrement id returns the points in insertion order. The cursor
        // closes when the try block ends, even if a column lookup throws.
        try (Cursor cursor = database.getReadableDatabase().query("location", null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                MyLocation location = new MyLocation();
                location.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                location.setAccuracy(cursor.getString(cursor.getColumnIndexOrThrow("accuracy")));
                location.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
                location.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                location.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("distance")));
                locations.add(location);
            }
        }
        return locations;
    }

    /** Deletes the given points, e.g. those an upload has sent, and keeps any stored since. */
    public void remove(final List<MyLocation> locations) {
        executor.execute(() -> {
            for (MyLocation location : locations) {
                database.getWritableDatabase().delete("location", "id = ?", new String[]{String.valueOf(location.id)});
            }
        });
    }

    /** Deletes every stored point on the calling thread. */
    public void deleteAll() {
        // Unlike insert and remove, this runs on the calling thread, which waits until the delete
        // finishes.
        database.getWritableDatabase().delete("location", null, null);
    }

    private static class LocationDatabase extends SQLiteOpenHelper {

        LocationDatabase(Context context) {
            super(context, "location.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Latitude and longitude are REAL, time is INTEGER, and accuracy, provider, address
            // and distance are TEXT, matching the getters that getAllLocations uses.
            db.execSQL("CREATE TABLE location (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, longitude REAL,"
                    + " time INTEGER, accuracy TEXT, provider TEXT, address TEXT, distance TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
