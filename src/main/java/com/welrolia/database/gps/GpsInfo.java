package com.welrolia.database.gps;

/**
 * One GPS or network status event. Gson sends the fields under these names in "strAllGpsInfo".
 */
public class GpsInfo {

    long id;
    String event;
    boolean gpsEnabled;
    boolean networkConnected;
    long time;

    public GpsInfo(String event, boolean gpsEnabled, boolean networkConnected, long time) {
        this.event = event;
        this.gpsEnabled = gpsEnabled;
        this.networkConnected = networkConnected;
        this.time = time;
    }
}
