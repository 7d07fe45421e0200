// Stand-in for the AMap search SDK (com.amap.api.services), written from its callers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

/**
 * Names a point after the nearest place of the table (core.Places) within the query's radius;
 * answers on the main thread with code 1000, and a null address when no place is that near.
 */
public class GeocodeSearch {

    private static final int CODE_OK = 1000;

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Places.Place nearest = null;
                double best = query.radius;
                for (Places.Place place : Places.all()) {
                    double d = Places.distance(query.point, place.item.getLatLonPoint());
                    if (d <= best) {
                        best = d;
                        nearest = place;
                    }
                }
                final RegeocodeResult result = new RegeocodeResult(
                        new RegeocodeAddress(nearest == null ? null : nearest.formatAddress()));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, CODE_OK);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
