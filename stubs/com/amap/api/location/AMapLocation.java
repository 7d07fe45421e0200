// Stand-in for the AMap location SDK (com.amap.api.location), written from its callers.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix: the point (from Location) plus the place it lies in.
 */
public class AMapLocation extends Location {

    private String city;
    private String cityCode;
    private String province;
    private String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    /** 0: the fix is good. */
    public int getErrorCode() {
        return 0;
    }

    void setPlace(String city, String cityCode, String province, String address) {
        this.city = city;
        this.cityCode = cityCode;
        this.province = province;
        this.address = address;
    }
}
