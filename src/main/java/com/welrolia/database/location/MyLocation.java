/*
 * A plain data object for one route point. LocationRepository fills it through the setters when
 * reading rows, and reads its package-private fields directly when inserting or deleting.
 */
package com.welrolia.database.location;

/**
 * One stored route point. Gson sends the fields under these names in "strAllLocations".
 */
public class MyLocation {

    /**
     * Row id from the database; it stays 0 until a read sets it, and remove deletes by it.
     */
    long id;
    double latitude;
    double longitude;
    long time;
    String accuracy;
    String provider;
    String address;
    String distance;

    public MyLocation() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
