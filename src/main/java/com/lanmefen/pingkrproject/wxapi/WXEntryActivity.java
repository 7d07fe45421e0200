/*
 * Receives WeChat SDK callbacks for login and share requests and closes itself after each one. It
 * reports the outcome with a toast, or on a successful login hands the authorization code to
 * LoginActivity through static fields. onCreate and onNewIntent pass the incoming intent to the
 * SDK, which then calls onReq or onResp on this activity.
 */
package com.lanmefen.pingkrproject.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.WeiChattextActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

// 接收微信发送过来的登录信息
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 交给微信SDK处理回调
        LoginActivity.wxApi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        switch (resp.getType()) {
            case 1: // 授权登录
                switch (resp.errCode) {

                    case BaseResp.ErrCode.ERR_OK:
                        //微信登陆或者分享的回调放在同一个类中
                        Log.e("*****", "回调了一次，成功");

                        // When isWXLogin is set, the code is stored in the static WX_CODE for
                        // LoginActivity to read, with no toast; otherwise only a success toast is
                        // shown.
                        if (LoginActivity.isWXLogin) {
                            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                            LoginActivity.WX_CODE = sendResp.code;

                            finish();
                        } else {
                            Toast.makeText(WXEntryActivity.this, "授权成功", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Toast.makeText(WXEntryActivity.this, "授权被拒绝", Toast.LENGTH_LONG).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Toast.makeText(WXEntryActivity.this, "取消授权", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case 2: // 分享到微信
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        //微信登陆或者分享的回调放在同一个类中
                        Log.e("*****", "回调了一次，成功");
                        if (LoginActivity.isWXLogin) {
                            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                            LoginActivity.WX_CODE = sendResp.code;

                            finish();
                        } else {
                            Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();

                        }

                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Toast.makeText(WXEntryActivity.this, "分享被拒绝", Toast.LENGTH_LONG).show();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Toast.makeText(WXEntryActivity.this, "分享已取消", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
        // Every response ends here, including types matched by neither case, so the activity never
        // stays open after a callback.
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so later getIntent calls see this callback rather
        // than the one that first launched the activity.
        setIntent(intent);
        // The new intent is handled through the API instance held statically by
        // WeiChattextActivity, and then the activity closes.
        WeiChattextActivity.wxApi.handleIntent(intent, this);
        finish();
    }


}
