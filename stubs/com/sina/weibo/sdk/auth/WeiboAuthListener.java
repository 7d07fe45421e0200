// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk), written from its callers.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Told on the main thread how an authorisation went.
 */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
