/*
 * Converts a latitude and longitude pair from one map coordinate system to another and back, using
 * static methods. The forward methods return one value each. The reverse method writes both
 * results into shared static fields.
 */
package com.lanmefen.pingkrproject.lanmefen.main.jumptomap;

public class GaodeToBaiduLocationUtil {

    /**
     * Shared static results. Each forward call overwrites bd_lon or bd_lat, and bd_decrypt
     * overwrites gg_lon and gg_lat, so concurrent callers share these values.
     */
    private static double gg_lon;
    private static double gg_lat;
    private static double bd_lon;
    private static double bd_lat;
    private double pi = 3.14159265358979324;  //圆周率π

    /**
     * Works out to π·3000/180 = π·50/3, about 52.36; it scales the angle fed to the small sine and
     * cosine corrections.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /*
    * 将高德或谷歌地图获取的经纬度转化为百度地图上的经纬度
    *
    * */
    public static double bd_encrypt_lon(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        // Radius from the origin plus a small sine correction; theta on the next line gets a
        // matching cosine correction.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lon = z * Math.cos(theta) + 0.0065;

        return bd_lon;
    }

    /**
     * Repeats the same z and theta steps as bd_encrypt_lon, so converting one point with both
     * methods does this work twice.
     */
    public static double bd_encrypt_lat(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lat = z * Math.sin(theta) + 0.006;

        return bd_lat;
    }

    /*
    * 将百度地图上获取的经纬度转化为高德或谷歌地图上的经纬度
    *
    * */
    public static void bd_decrypt(double bd_lat, double bd_lon) {
        // Undoes the forward steps in reverse order: it removes the offsets first, then subtracts
        // corrections computed from the shifted values.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gg_lon = z * Math.cos(theta);
        gg_lat = z * Math.sin(theta);
    }
}
