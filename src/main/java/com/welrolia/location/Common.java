/*
 * Keeps the background-update flag in the "WELROLIA_LOCATION" preferences file and formats a fix
 * as text.
 */
package com.welrolia.location;

import android.content.Context;
import android.location.Location;

/**
 * Whether the user asked for background location updates, kept across restarts, and the
 * notification text for a fix.
 */
class Common {

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    /**
     * Returns false until the flag has first been saved.
     */
    static boolean requestingLocationUpdates(Context context) {
        return context.getSharedPreferences("WELROLIA_LOCATION", Context.MODE_PRIVATE)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        // apply makes the new value visible to later reads at once, but writes it to disk in the
        // background.
        context.getSharedPreferences("WELROLIA_LOCATION", Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates).apply();
    }

    static String getLocationText(Location location) {
        // A null fix gives "Unknown location"; otherwise, for example, 18.5 and 73.8 give "(18.5,
        // 73.8)".
        return location == null ? "Unknown location" : "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }
}
