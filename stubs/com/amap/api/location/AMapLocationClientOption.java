// Stand-in for the AMap location SDK (com.amap.api.location), written from its callers.
package com.amap.api.location;

/**
 * How to locate. The stand-in client always gives one fix, whatever is set here.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }
}
