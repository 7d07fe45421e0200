// Part of the stand-in for the AMap search SDK (com.amap.api.services): the table of places that
// the searches answer from, read from places.tsv beside this file on the class path.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    /** One row of the table. */
    public static final class Place {
        public final String province;
        public final String city;
        public final String cityCode;
        public final PoiItem item;

        Place(String province, String city, String cityCode, PoiItem item) {
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.item = item;
        }

        /** Whether the place lies in the city given by name or city code; empty means anywhere. */
        public boolean inCity(String cityOrCode) {
            return cityOrCode == null || cityOrCode.isEmpty() || cityOrCode.equals(cityCode)
                    || city.startsWith(cityOrCode) || cityOrCode.startsWith(city);
        }

        /** Province, city, district and street, as one line. */
        public String formatAddress() {
            String head = province.equals(city) ? city : province + city;
            return head + item.getAdName() + item.getSnippet();
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(read());
        }
        return places;
    }

    /** Metres between two points on the earth's surface. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // Columns: name, province, city, city code, district, address, latitude, longitude; the
    // first line names them.
    private static List<Place> read() {
        List<Place> list = new ArrayList<>();
        InputStream in = Places.class.getResourceAsStream("places.tsv");
        if (in == null) {
            return list;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length < 8) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
                list.add(new Place(f[1], f[2], f[3], new PoiItem(f[0], f[2], f[4], f[5], point)));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.tsv", e);
        }
        return list;
    }
}
