// Stand-in for the AMap search SDK (com.amap.api.services), written from its callers.
package com.amap.api.services.geocoder;

/**
 * The answer to an address-to-point search, which nothing here starts.
 */
public class GeocodeResult {
}
