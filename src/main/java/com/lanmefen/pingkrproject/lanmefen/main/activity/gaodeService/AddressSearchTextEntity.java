/*
 * Holds one place-search result: its name, city, district, address text and coordinates.
 * Everything is set once in the constructor and read through getters; there are no setters.
 * LocListAdapter joins the text parts into a list row.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地点搜索结果的一行
 */
public class AddressSearchTextEntity {

    private String title;
    private String cityName;
    private String adName;
    private String snippet;
    /**
     * Coordinates from the AMap search services; LocListAdapter does not display them.
     */
    private LatLonPoint latLonPoint;

    public AddressSearchTextEntity(String title, String cityName, String adName, String snippet, LatLonPoint latLonPoint) {
        this.title = title;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
