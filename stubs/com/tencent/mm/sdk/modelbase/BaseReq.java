// Stand-in for the WeChat open SDK, old package (com.tencent.mm.sdk), written from its callers.
package com.tencent.mm.sdk.modelbase;

/**
 * A request from the app to WeChat.
 */
public abstract class BaseReq {

    public abstract int getType();
}
