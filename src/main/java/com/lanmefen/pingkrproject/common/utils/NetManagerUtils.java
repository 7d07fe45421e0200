/*
 * Wraps a context and reports whether the system currently has an active, connected network.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络是否可用
 */
public class NetManagerUtils {

    private Context mContext;

    public NetManagerUtils(Context context) {
        mContext = context;
    }

    public boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // When there is no active network, the result is null and counts as offline. Being
        // connected does not prove that the internet is reachable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
