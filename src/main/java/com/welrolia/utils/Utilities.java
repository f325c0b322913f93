package com.welrolia.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welrolia.database.location.LocationRepository;

/**
 * Route history kept since the last punch, and the in-app location broadcast that the punch and
 * remark screens wait for.
 */
public class Utilities {

    public static final String ACTION_LOCATION_CHANGED = "androidx.multidex.ON_LOCATION_CHANGED";

    /** Kept from the first caller that had one, for the location service's no-argument use. */
    private static Context appContext;
    private final Context context;

    public Utilities() {
        context = appContext;
    }

    public Utilities(Context context) {
        this.context = context.getApplicationContext();
        appContext = this.context;
    }

    /** The stored route points as a JSON array, "[]" when there are none. */
    public String getLocationRouteHistory() {
        return new Gson().toJson(new LocationRepository(context).getAllLocations());
    }

    public void truncateDatabase() {
        new LocationRepository(context).deleteAll();
    }

    /** Sends the fix to this app's own receivers only. */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(ACTION_LOCATION_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);
    }
}
