/*
 * Walks the device's network interfaces in the order the system lists them. It returns the first
 * non-loopback IPv4 address as text, or null when there is none or the walk fails.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 本机的IPv4地址（只读网卡，不访问网络，可以在主线程调用）
 */
public class GetOutNetIPUtils {

    /**
     * @return 第一个非回环的IPv4地址，如"192.168.1.114"；没有时返回null
     */
    public static String getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, hence the null
            // check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped, so a device with only IPv6 addresses gets null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("**getLocalIPAddress", e.toString());
        }
        return null;
    }
}
