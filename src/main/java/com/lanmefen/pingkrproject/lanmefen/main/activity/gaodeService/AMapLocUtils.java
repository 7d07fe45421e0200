/*
 * Asks the AMap location client for a single high-accuracy fix and hands it to a callback. The
 * client is torn down as soon as the first result arrives.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.gaodeService;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：定位一次，结果（失败时为null）在主线程交给LonLatListener，然后关闭定位
 */
public class AMapLocUtils {

    /**
     * Replaced on each getLonLat call. The listener stops and destroys whatever client this field
     * holds when it fires, so each instance handles one request at a time.
     */
    private AMapLocationClient locationClient;

    public void getLonLat(Context context, final LonLatListener lonLatListener) {
        // The application context is used, so the client does not hold on to the caller's
        // activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        locationOption.setOnceLocation(true);//只定位一次
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is stopped and destroyed before the callback runs, so it is released
                // even if the listener throws.
                locationClient.stopLocation();
                locationClient.onDestroy();
                // Error code 0 means success. Any other code, like a null result, is reported to
                // the listener as null.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    lonLatListener.getLonLat(aMapLocation);
                } else {
                    lonLatListener.getLonLat(null);
                }
            }
        });
        locationClient.startLocation();
    }

    public interface LonLatListener {
        void getLonLat(AMapLocation aMapLocation);
    }
}
