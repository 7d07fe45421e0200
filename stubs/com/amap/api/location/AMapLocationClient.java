// Stand-in for the AMap location SDK (com.amap.api.location), written from its callers.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Gives one fix per startLocation, on the main thread. The place comes from the system property
 * amap.location, "lat,lon,city,citycode,province,address", with a place in Beijing by default.
 */
public class AMapLocationClient {

    private static final String DEFAULT_PLACE = "39.9087,116.3975,北京市,010,北京市,北京市东城区示例大街1号";

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        final AMapLocation fix = fix();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private static AMapLocation fix() {
        String[] f = System.getProperty("amap.location", DEFAULT_PLACE).split(",", 6);
        AMapLocation location = new AMapLocation("stand-in");
        location.setLatitude(Double.parseDouble(f[0].trim()));
        location.setLongitude(Double.parseDouble(f[1].trim()));
        location.setTime(System.currentTimeMillis());
        location.setPlace(f[2], f[3], f[4], f[5]);
        return location;
    }
}
