// Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk), written from its callers.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
