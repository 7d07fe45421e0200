// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk), written from its callers.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's key, redirect address and scope for an authorisation; the stand-in doesn't use them.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
