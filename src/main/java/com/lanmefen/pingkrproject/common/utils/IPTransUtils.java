/*
 * Converts a dotted IPv4 address into its numeric value, returning 0 for null or malformed input.
 */
package com.lanmefen.pingkrproject.common.utils;

/**
 * IP地址转换
 */
public class IPTransUtils {

    /**
     * "a.b.c.d" -> a*2^24 + b*2^16 + c*2^8 + d，格式不对时返回0
     */
    public static long ipToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        // Exactly four dot-separated parts are required; any other count returns 0.
        if (parts.length != 4) {
            return 0;
        }
        long result = 0;
        try {
            for (String part : parts) {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return 0;
                }
                result = (result << 8) + value;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
