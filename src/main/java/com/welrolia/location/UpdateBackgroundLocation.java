package com.welrolia.location;

import android.content.Context;

public class UpdateBackgroundLocation {

    /**
     * Each call creates a fresh helper bound to the given context and daily transaction id.
     */
    public static void updateBackgroundLocation(Context context, String dailyTranId) {
        new LocationHelper(context, dailyTranId).getAllLocations();
    }
}
