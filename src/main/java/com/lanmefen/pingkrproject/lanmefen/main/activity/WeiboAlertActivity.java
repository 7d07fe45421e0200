/*
 * Prompts the user to link a Weibo account and runs the Weibo SDK's SSO authorization.
 * initweibologin builds the AuthInfo and SsoHandler in onCreate, before any click can use
 * mSsoHandler. The action button starts authorization only when the network is available. The SDK
 * reports back through onActivityResult, which must forward to the SsoHandler for AuthListener to
 * fire. A valid token is saved with AccessTokenKeeper, after which WeiboFriendsActivity opens and
 * this screen closes.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.weiboapi.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博登录提示界面
 */

public class WeiboAlertActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_activity_return;
    private Button btn_activity_doit;

    private AuthInfo mAuthInfo;
    /**
     * Set from each completed authorization; replaced, not merged, on every attempt.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Created once in onCreate and reused for every authorize call and for forwarding activity
     * results.
     */
    private SsoHandler mSsoHandler;

    private NetManagerUtils netManagerUtils;

    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiboalert);

        netManagerUtils = new NetManagerUtils(getBaseContext());

        initweibologin();
        initView();
        initListener();
    }

    @Override
    public void initView() {

        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        btn_activity_doit = (Button) findViewById(R.id.btn_activity_doit);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
        btn_activity_doit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.btn_activity_doit:
                //微博授权
                if (netManagerUtils.isOpenNetwork()) {
                    // Authorization may leave this activity and return through onActivityResult,
                    // so the listener's callbacks arrive later, not during this call.
                    mSsoHandler.authorize(new AuthListener());
                } else {
                    Toast.makeText(this, R.string.toast_http_4, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            //SSO 授权回调
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initweibologin() {
        // 创建授权认证信息
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://app.example/",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        mSsoHandler = new SsoHandler(WeiboAlertActivity.this, mAuthInfo);
    }

    //微博认证授权回调类
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Builds the token from the returned bundle; isSessionValid decides between the
            // success and the failure branch.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // Prefixes the nickname extra from the result bundle; if the bundle lacks it, the
                // string ends in "null".
                nickname = "用户名：" + values.get("com.sina.weibo.intent.extra.NICK_NAME");

                // 保存 Token
                AccessTokenKeeper.writeAccessToken(WeiboAlertActivity.this, mAccessToken);
                Toast.makeText(WeiboAlertActivity.this, "授权成功", Toast.LENGTH_SHORT).show();

                //进入微博好友界面
                Intent intent = new Intent();
                intent.setClass(WeiboAlertActivity.this, WeiboFriendsActivity.class);
                startActivity(intent);
                // Finishing removes this prompt, so Back from the friends screen does not return
                // here.
                finish();

            } else {
                // On an invalid session the server's "code" value, when present, is appended to
                // the failure toast.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(WeiboAlertActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WeiboAlertActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WeiboAlertActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
