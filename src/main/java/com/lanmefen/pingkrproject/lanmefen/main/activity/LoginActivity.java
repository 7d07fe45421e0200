/*
 * Signs the user in with an account and password, or through WeChat or Weibo authorization, and
 * opens MainActivity once the server answers with code 0. Password login sends an AES-encrypted
 * MD5 hash of the password together with the stored app id, auth code and numeric address.
 * Third-party login sends the provider type and its identifier instead. Both requests end in
 * LoginHandler, which hands the body to parseJsonRawofLogin to save the account data in
 * preferences. The WeChat path depends on static fields filled from outside this class and read in
 * onResume, while Weibo's result comes back through onActivityResult into AuthListener.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.constants.NetContants;
import com.lanmefen.pingkrproject.common.parser.json.JsonUtils;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.AESUtils;
import com.lanmefen.pingkrproject.common.utils.utilbydesign.MD5Utils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.Constants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 登录页面：账号密码登录、微信登录、微博登录，注册和找回密码的入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WeChat application id, also used by WeiChattextActivity to build its own IWXAPI.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * 点击微信登录时创建并注册；WXEntryActivity用它处理微信的回调
     */
    public static IWXAPI wxApi;
    /**
     * 微信登录（而不是分享）进行中时为true，WXEntryActivity据此把授权码放进WX_CODE
     */
    public static boolean isWXLogin = false;
    /**
     * WXEntryActivity放进来的微信授权码，回到本页面（onResume）时取走
     */
    public static String WX_CODE;

    private EditText edit_activity_login_account, edit_activity_login_password;
    private Button btn_activity_login_login;
    private TextView text_activity_login_register, text_activity_login_findbyphone, text_activity_login_findbyemail;
    private ImageView image_activity_login_wechat, image_activity_login_weibo;
    /**
     * Checked before every network action; only its isOpenNetwork result is used here.
     */
    private NetManagerUtils netManagerUtils;
    /**
     * Stays null until the Weibo icon is clicked, and each click replaces it. onActivityResult
     * forwards results only once it exists.
     */
    private SsoHandler mSsoHandler;
    /**
     * Read from preferences in getAccountOfUsered and sent unchanged with every login request.
     */
    private String appid, authcode;
    /**
     * Sent as IPAddress in both kinds of request. It falls back to the fixed default in
     * getAccountOfUsered when nothing has been stored.
     */
    private long ipToLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CloseActivityUtils.activityList.add(this);
        // 登录成功之前都算退出登录：下次打开应用也先到登录页
        PreferencesUtils.putBoolean(MyApplication.applicationContext, "isGotoLoginActivity", true);
        netManagerUtils = new NetManagerUtils(getBaseContext());
        // Preferences are read before any click can happen, so login requests always have appid,
        // authcode and ipToLong filled in.
        getAccountOfUsered();
        initView();
        initListener();
        initData();
    }

    private void getAccountOfUsered() {
        appid = PreferencesUtils.getString(getBaseContext(), "appid");
        authcode = PreferencesUtils.getString(getBaseContext(), "authcode");
        ipToLong = PreferencesUtils.getLong(getBaseContext(), "ipToLong", 3232235890L);
    }

    @Override
    public void initView() {
        edit_activity_login_account = (EditText) findViewById(R.id.edit_activity_login_account);
        edit_activity_login_password = (EditText) findViewById(R.id.edit_activity_login_password);
        btn_activity_login_login = (Button) findViewById(R.id.btn_activity_login_login);
        text_activity_login_register = (TextView) findViewById(R.id.text_activity_login_register);
        text_activity_login_findbyphone = (TextView) findViewById(R.id.text_activity_login_findbyphone);
        text_activity_login_findbyemail = (TextView) findViewById(R.id.text_activity_login_findbyemail);
        image_activity_login_wechat = (ImageView) findViewById(R.id.image_activity_login_wechat);
        image_activity_login_weibo = (ImageView) findViewById(R.id.image_activity_login_weibo);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        btn_activity_login_login.setOnClickListener(this);
        text_activity_login_register.setOnClickListener(this);
        text_activity_login_findbyphone.setOnClickListener(this);
        text_activity_login_findbyemail.setOnClickListener(this);
        image_activity_login_wechat.setOnClickListener(this);
        image_activity_login_weibo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从微信回到这里，这次微信登录就结束了（之后微信的回调算分享）；授权码只用一次
        isWXLogin = false;
        // The code is copied to a local variable and then cleared before the request. A second
        // onResume therefore cannot send the same code again.
        if (!StringUtils.isEmpty(WX_CODE)) {
            String code = WX_CODE;
            WX_CODE = null;
            thirdPartyLogin("wechat", code, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //微博SSO授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves whichever navigation case runs; the login and third-party cases never
        // use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_activity_login_login:// 登录
                // getCurrentFocus returns null when no view has focus, so the keyboard is hidden
                // only when a view does.
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String account = edit_activity_login_account.getText().toString();
                String password = edit_activity_login_password.getText().toString();
                // The empty-field check runs before the network check, so an offline user with a
                // blank field sees the empty-field message.
                if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                    Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!netManagerUtils.isOpenNetwork()) {
                    Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The password is hashed with MD5, and that hash is then AES-encrypted. An
                        // exception from either step is only logged: no request is sent and the
                        // user sees nothing.
                        login(account, AESUtils.encrypt(MD5Utils.getMD5LITTLE(password)));
                    } catch (Exception e) {
                        Log.d("*****e.", e.toString());
                    }
                }
                break;
            case R.id.text_activity_login_register:// 注册
                intent.setClass(LoginActivity.this, ResgisterActivity.class);
                startActivity(intent);
                break;
            case R.id.text_activity_login_findbyphone:// 手机找回密码
                intent.setClass(LoginActivity.this, FindPasswordByPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.text_activity_login_findbyemail:// 邮箱找回密码
                intent.setClass(LoginActivity.this, FindPasswordByEmailActivity.class);
                startActivity(intent);
                break;
            case R.id.image_activity_login_wechat:// 微信登录
                if (netManagerUtils.isOpenNetwork()) {
                    // A new IWXAPI is created and registered on every click, replacing any earlier
                    // one in the static field.
                    wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
                    wxApi.registerApp(WX_APP_ID);
                    // The flag is set before sendReq, so it is already true when WeChat answers;
                    // onResume clears it again.
                    isWXLogin = true;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_activity_login_weibo:// 微博登录
                if (netManagerUtils.isOpenNetwork()) {
                    // The handler is kept in a field because onActivityResult must pass the SSO
                    // result to this same object.
                    mSsoHandler = new SsoHandler(LoginActivity.this,
                            new AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));
                    mSsoHandler.authorize(new AuthListener());
                } else {
                    Toast.makeText(this, "请检查网络...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the login form asynchronously. The reply reaches parseJsonRawofLogin through a
     * LoginHandler typed "account", and that type is what gets saved as LoginType.
     */
    private void login(String account, String encrytingCode) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("Account", account);
        params.put("Password", encrytingCode);
        // The address is sent as a long number, not as dotted text.
        params.put("IPAddress", ipToLong);
        httpClient.post(NetContants.PHONE_LOGIN_URL, params, new LoginHandler("account"));
    }

    /**
     * 第三方登录：type为"wechat"（openId是微信授权码）或"weibo"（openId是微博uid）
     */
    private void thirdPartyLogin(String type, String openId, String nickName) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("AppId", appid);
        params.put("AuthCode", authcode);
        params.put("type", type);
        params.put("OpenId", openId);
        // For WeChat, nickName is null, because onResume passes none.
        params.put("NickName", nickName);
        params.put("IPAddress", ipToLong);
        // The provider type also becomes the LoginType saved on success.
        httpClient.post(NetContants.PHONE_ThirdPartyLogin_URL, params, new LoginHandler(type));
    }

    /**
     * Carries the login type from the request to the parser, because one handler class serves
     * account, wechat and weibo logins.
     */
    class LoginHandler extends AsyncHttpResponseHandler {

        private String loginType;

        LoginHandler(String loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is decoded with the platform's default charset.
            String str = new String(responseBody);
            Log.e("**", "**" + str);
            parseJsonRawofLogin(str, loginType);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Every HTTP failure shows the same message as a rejected login, and the body is not
            // read.
            Log.e("err**", "**" + statusCode);
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录成功：保存账号、密码密文、昵称和登录方式，进入主页
     */
    private void parseJsonRawofLogin(String response, String loginType) {
        try {
            Map<String, Object> tempMap = JsonUtils.getMapObj(response);
            // The cast works only if JsonUtils yields code as an Integer. A missing code or any
            // other type throws, and the catch below shows the failure toast.
            int messagecode = (int) tempMap.get("code");
            switch (messagecode) {
                case 0:
                    // The data field is turned back into a string and parsed a second time into
                    // its own map.
                    Map<String, Object> data = JsonUtils.getMapObj(tempMap.get("data").toString());
                    // If Account, Password or NickName is missing, the NullPointerException jumps
                    // to the catch. Keys saved before the missing one stay saved, and the user
                    // stays on this page.
                    PreferencesUtils.putString(MyApplication.applicationContext, "mailRel", data.get("Account").toString());
                    PreferencesUtils.putString(MyApplication.applicationContext, "encrytingCodeRel", data.get("Password").toString());
                    PreferencesUtils.putString(MyApplication.applicationContext, "nickname", data.get("NickName").toString());
                    PreferencesUtils.putString(MyApplication.applicationContext, "LoginType", loginType);
                    // This is the only place the flag becomes false; it pairs with the true set in
                    // onCreate.
                    PreferencesUtils.putBoolean(MyApplication.applicationContext, "isGotoLoginActivity", false);
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish takes the login page off the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                    break;
                // Only -5 and -8 have their own messages; every other non-zero code falls to the
                // default.
                case -5:
                    Toast.makeText(this, "账号不存在", Toast.LENGTH_SHORT).show();
                    break;
                case -8:
                    Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            Log.d("*****e.", e.toString());
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    //微博认证授权回调类
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // The Weibo uid is sent as OpenId. Bundle.getString returns null when the nickname
                // extra is absent, so NickName may be null.
                thirdPartyLogin("weibo", accessToken.getUid(), values.getString("com.sina.weibo.intent.extra.NICK_NAME"));
            } else {
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
        }
    }
}
