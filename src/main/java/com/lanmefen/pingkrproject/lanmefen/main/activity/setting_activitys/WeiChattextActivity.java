package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.LoginActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信页面（微信登录和分享的说明）
 */
public class WeiChattextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WXEntryActivity.onNewIntent交给它处理微信的回调。类第一次被用到时创建（那时应用的onCreate早已运行过，
     * applicationContext已经有值），所以读到时不会为null
     */
    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.applicationContext, LoginActivity.WX_APP_ID, true);

    static {
        wxApi.registerApp(LoginActivity.WX_APP_ID);
    }

    private ImageView image_activity_return;
    private TextView text_activity_title;
    private TextView text_activity_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textpage);
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        text_activity_title = (TextView) findViewById(R.id.text_activity_title);
        text_activity_content = (TextView) findViewById(R.id.text_activity_content);
    }

    @Override
    public void initData() {
        text_activity_title.setText(R.string.activity_weichattext_title);
        text_activity_content.setText(R.string.activity_weichattext_text);
    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
        }
    }
}
