// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk), written from its callers.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * No Weibo client or web page here: authorize grants at once and answers onComplete on the main
 * thread with a fresh token for the Weibo user whose uid the system property weibo.uid gives
 * (default 5000000001), valid for a day, and that user's nickname.
 */
public class SsoHandler {

    private static final String NICK_NAME = "com.sina.weibo.intent.extra.NICK_NAME";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        String uid = System.getProperty("weibo.uid", "5000000001");
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        values.putString(NICK_NAME, "微博用户" + uid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The answer came without a Weibo client, so there is nothing to pick up here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
