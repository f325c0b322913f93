/*
 * Wraps the fused location client. The constructor seeds the latest position from the last known
 * one, and mRequestLocationUpdates starts high-accuracy updates delivered on the main looper.
 * Every update stores the position, counts it and broadcasts its coordinates. canGetLocation
 * requires both a location permission and GPS or network location switched on. The static counters
 * and flag are shared by all instances, so setting checkLocationForCount before a request makes
 * whichever instance gets the next update remove its own callback.
 */
package com.welrolia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Fused location for the punch and remark screens. mRequestLocationUpdates broadcasts each new
 * fix through Utilities.broadcastLocation; while checkLocationForCount is set, updates stop after
 * the first fix.
 */
public class GetLocationUsingGoogleApi {

    /**
     * These count updates delivered and requests made across all instances, and nothing here
     * resets them.
     */
    public static int locationCallCount = 0;
    public static int locationRequestCount = 0;
    public static boolean checkLocationForCount = false;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final LocationRequest locationRequest;
    private final LocationCallback locationCallback;
    private Location location;

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        // The application context is kept so that this object does not hold on to the activity for
        // its permission and provider checks.
        this.context = context.getApplicationContext();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        // Asks for an update every 10 seconds and accepts them as often as every 5 seconds.
        locationRequest = new LocationRequest()
                .setInterval(10000)
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                location = locationResult.getLastLocation();
                locationCallCount++;
                if (checkLocationForCount) {
                    // The flag is cleared before updates are removed, so a later request keeps
                    // running until a caller sets the flag again.
                    checkLocationForCount = false;
                    fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                }
                new Utilities(GetLocationUsingGoogleApi.this.context)
                        .broadcastLocation(GetLocationUsingGoogleApi.this.context, location.getLatitude(), location.getLongitude());
            }
        };
        if (hasPermission()) {
            // This completes asynchronously: the constructor returns first, so getLocation can
            // still be null right after construction.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    location = task.getResult();
                }
            });
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isProviderEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean canGetLocation() {
        return hasPermission() && isProviderEnabled();
    }

    /** The latest fix, or null when there has been none. */
    public Location getLocation() {
        return location;
    }

    public void mRequestLocationUpdates() {
        locationRequestCount++;
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * True when GPS is on; the request code is not used. A false answer leaves the caller to send
     * the user to the location settings.
     */
    public boolean enableGps(Activity activity, int requestCode) {
        // Only the GPS provider counts here, unlike canGetLocation, which also accepts network
        // location.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
