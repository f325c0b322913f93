/* Stand-in for Play services' LocationCallback (the served library works only through the Play
 * services app on a device): receives the fixes requested from the FusedLocationProviderClient. */
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public abstract class LocationCallback {

    public void onLocationResult(@NonNull LocationResult result) {
    }
}
