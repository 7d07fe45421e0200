// Stand-in for the WeChat open SDK, old package (com.tencent.mm.sdk), written from its callers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * No WeChat here: it counts as installed, and it grants every sign-in at once. sendReq of a
 * SendAuth.Req starts the app's .wxapi.WXEntryActivity with an intent that handleIntent turns
 * into an OK SendAuth.Resp with a fresh code for the WeChat user that the system property
 * wechat.openid names (default wxopenid0000001).
 */
class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_TYPE = "wxstandin.type";
    private static final String EXTRA_CODE = "wxstandin.code";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
        // The code carries the WeChat user, as "<openid>:<random>"; the backend replacement reads the openid from it.
        intent.putExtra(EXTRA_CODE, System.getProperty("wechat.openid", "wxopenid0000001") + ":"
                + UUID.randomUUID().toString().replace("-", ""));
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
