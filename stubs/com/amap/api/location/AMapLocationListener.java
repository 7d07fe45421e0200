// Stand-in for the AMap location SDK (com.amap.api.location), written from its callers.
package com.amap.api.location;

/**
 * Told on the main thread of each fix.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
