// Stand-in for the AMap search SDK (com.amap.api.services), written from its callers.
package com.amap.api.services.core;

/**
 * A point on the map, latitude first.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
