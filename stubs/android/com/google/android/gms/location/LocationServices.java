/* Stand-in for Play services' LocationServices (the served library works only through the Play
 * services app on a device): hands out the fused location client, which this stand-in builds on
 * Android's LocationManager. */
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public final class LocationServices {

    private LocationServices() {
    }

    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }
}
