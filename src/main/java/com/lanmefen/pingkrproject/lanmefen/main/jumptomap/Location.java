/*
 * Immutable value holding a latitude, a longitude and a display name; NativeDialog reads these to
 * build navigation URIs.
 */
package com.lanmefen.pingkrproject.lanmefen.main.jumptomap;

/**
 * 地图上的一个地点（高德坐标）
 */
public class Location {

    private double lat;
    private double lng;
    private String name;

    public Location(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }
}
