// Stand-in for the WeChat open SDK, old package (com.tencent.mm.sdk), written from its callers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Sends a request; the answer arrives later at the app's .wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Turns an intent that started WXEntryActivity into a call of the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
