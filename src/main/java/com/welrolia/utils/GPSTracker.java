/*
 * Reads each provider's last known position straight from LocationManager on every call, without
 * requesting updates, so a value can be stale or absent. Each getter looks the position up anew,
 * so a latitude and a longitude read separately may come from different readings.
 */
package com.welrolia.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fixes of the network and the GPS providers, sent beside the fused fix. 0 when a
 * provider has none or location is not permitted.
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public double getNetworkLatitude() {
        Location location = lastLocation(LocationManager.NETWORK_PROVIDER);
        return location == null ? 0 : location.getLatitude();
    }

    public double getNetworkLongitude() {
        Location location = lastLocation(LocationManager.NETWORK_PROVIDER);
        return location == null ? 0 : location.getLongitude();
    }

    public double getGPSLatitude() {
        Location location = lastLocation(LocationManager.GPS_PROVIDER);
        return location == null ? 0 : location.getLatitude();
    }

    public double getGPSLongitude() {
        Location location = lastLocation(LocationManager.GPS_PROVIDER);
        return location == null ? 0 : location.getLongitude();
    }
}
