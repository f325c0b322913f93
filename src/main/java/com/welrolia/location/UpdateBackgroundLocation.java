package com.welrolia.location;

import android.content.Context;

public class UpdateBackgroundLocation {

    /**
     * Each call creates a fresh helper bound to the given context and user.
     */
    public static void updateBackgroundLocation(Context context, String userId) {
        LocationHelper locationinfoHelper = new LocationHelper(context, userId);
        locationinfoHelper.getAllLocations();
    }
}
