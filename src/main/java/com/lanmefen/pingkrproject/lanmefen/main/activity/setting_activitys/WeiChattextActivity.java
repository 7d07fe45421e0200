/*
 * Text page about WeChat that also holds a class-wide WeChat API instance. The instance is created
 * and registered with LoginActivity's app id when the class is first loaded.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信页面（微信登录和分享的说明）
 */
public class WeiChattextActivity extends TextPageActivity {

    /**
     * WXEntryActivity.onNewIntent交给它处理微信的回调。类第一次被用到时创建（那时应用的onCreate早已运行过，
     * applicationContext已经有值），所以读到时不会为null
     */
    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.applicationContext, LoginActivity.WX_APP_ID, true);

    static {
        // Runs once, right after the field initializer above, in textual order, so wxApi already
        // exists here.
        wxApi.registerApp(LoginActivity.WX_APP_ID);
    }

    public WeiChattextActivity() {
        super(R.string.activity_weichattext_title, R.string.activity_weichattext_text);
    }
}
