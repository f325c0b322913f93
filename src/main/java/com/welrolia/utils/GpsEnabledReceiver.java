package com.welrolia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.welrolia.database.gps.GpsInfo;
import com.welrolia.database.gps.GpsRepository;

/**
 * Stores an event for each connectivity, location provider, screen or background change, with
 * whether GPS and the network are on at that moment. UpdateGPSStatus uploads them.
 */
public class GpsEnabledReceiver extends BroadcastReceiver {

    public GpsEnabledReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkConnected = new ClassConnectionDetector(context).isConnectingToInternet();
        new GpsRepository(context).insertGpsInfo(new GpsInfo(intent.getAction(), gpsEnabled, networkConnected, System.currentTimeMillis()));
    }
}
