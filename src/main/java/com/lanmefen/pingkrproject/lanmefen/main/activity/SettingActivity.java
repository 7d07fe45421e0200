/*
 * Shows the settings screen and handles a tap on each of its rows. onCreate adds this activity to
 * the shared CloseActivityUtils.activityList, then looks up the views, wires the listeners and
 * fills in the cache-size label, in that order, because the last two use fields that initView
 * sets. All nine clickable views report to the single onClick, which tells them apart by view id.
 * Most rows open a sub-screen. The clean row clears the cache and re-runs initData to refresh the
 * label. Logout clears the stored token, opens LoginActivity and then passes this activity to
 * CloseActivityUtils.exitClient.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.common.utils.DataCleanManager;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.AboutLanmeFenActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.BlackListActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.CollectActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetAccountActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetPasswordActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys.SetPhotoActivity;
import com.lanmefen.pingkrproject.lanmefen.main.activity.weiboapi.AccessTokenKeeper;

/**
 * 类描述：设置类
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    // 返回键
    private ImageView image_activity_set_back;
    // 设置黑名单
    private RelativeLayout relate_activity_setting_black;
    // 收藏的评
    private RelativeLayout relate_activity_setting_collect;
    // 设置头像
    private RelativeLayout relate_activity_setting_photo;
    // 设置个人信息
    private RelativeLayout relate_activity_setting_accound;
    // 设置密码
    private RelativeLayout relate_activity_setting_password;
    // 清空所有缓存
    private RelativeLayout relate_activity_setting_clean;
    // 关于评客
    private RelativeLayout relate_activity_setting_lanmefen;
    // 退出登录
    private Button btn_activity_setting_out;
    // 缓存大小
    private TextView text_activity_setting_clean_show;
    // 缓存大小字符串
    private String totalCacheSize;


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView runs, since findViewById only searches the
        // view tree that is already set.
        setContentView(R.layout.activity_setting);
        //添加Activity集合
        CloseActivityUtils.activityList.add(this);
        //初始化View
        initView();
        //初始化监听器
        initListener();
        //初始化数据
        initData();
    }

    /**
     * Only caches view references; every later method dereferences them, so an id missing from the
     * layout gives null here and makes initListener throw.
     */
    @Override
    public void initView() {
        //黑名单
        relate_activity_setting_black = (RelativeLayout) findViewById(R.id.relate_activity_setting_black);
        //收藏
        relate_activity_setting_collect = (RelativeLayout) findViewById(R.id.relate_activity_setting_collect);
        //更改图像
        relate_activity_setting_photo = (RelativeLayout) findViewById(R.id.relate_activity_setting_photo);
        //更改账号
        relate_activity_setting_accound = (RelativeLayout) findViewById(R.id.relate_activity_setting_accound);
        //更改密码
        relate_activity_setting_password = (RelativeLayout) findViewById(R.id.relate_activity_setting_password);
        //清空缓存
        relate_activity_setting_clean = (RelativeLayout) findViewById(R.id.relate_activity_setting_clean);
        //关于评客
        relate_activity_setting_lanmefen = (RelativeLayout) findViewById(R.id.relate_activity_setting_lanmefen);
        // 退出
        btn_activity_setting_out = (Button) findViewById(R.id.btn_activity_setting_out);
        // 返回键
        image_activity_set_back = (ImageView) findViewById(R.id.image_activity_set_back);
        // 设置缓存文件的大小
        text_activity_setting_clean_show = (TextView) findViewById(R.id.text_activity_setting_clean_show);
    }

    /**
     * Used both at startup and after a cache clear, so the label always comes from a fresh size
     * query rather than the cached field.
     */
    @Override
    public void initData() {
        //当前缓存大小
        try {
            // Any exception from the size query is caught below and only printed, so the label
            // keeps whatever text it had before.
            totalCacheSize = DataCleanManager.getTotalCacheSize(MyApplication.applicationContext);
            // The size string's format comes from DataCleanManager; it is appended to the fixed
            // prefix with no spacing.
            text_activity_setting_clean_show.setText("当前缓存" + totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registering this activity as the listener for all nine views routes every tap through one
     * switch in onClick.
     */
    @Override
    public void initListener() {
        // 设置头像
        relate_activity_setting_photo.setOnClickListener(this);
        // 设置个人信息
        relate_activity_setting_accound.setOnClickListener(this);
        //设置页面中的编辑密码
        relate_activity_setting_password.setOnClickListener(this);
        //设置页面中的黑名单
        relate_activity_setting_black.setOnClickListener(this);
        //设置页面中的收藏的评客
        relate_activity_setting_collect.setOnClickListener(this);
        //清空缓存
        relate_activity_setting_clean.setOnClickListener(this);
        // 关于评客
        relate_activity_setting_lanmefen.setOnClickListener(this);
        // 退出
        btn_activity_setting_out.setOnClickListener(this);
        // 返回
        image_activity_set_back.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on every tap, but the back and clean branches never use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // 返回按键
            case R.id.image_activity_set_back:
                // Closes only this screen and sets no result for the caller.
                finish();
                break;
            // 设置黑名单
            case R.id.relate_activity_setting_black:
                intent.setClass(SettingActivity.this, BlackListActivity.class);
                startActivity(intent);
                break;
            // 收藏的评客
            case R.id.relate_activity_setting_collect:
                intent.setClass(SettingActivity.this, CollectActivity.class);
                startActivity(intent);
                break;
            // 设置头像
            case R.id.relate_activity_setting_photo:
                intent.setClass(SettingActivity.this, SetPhotoActivity.class);
                startActivity(intent);
                break;
            // 设置个人信息
            case R.id.relate_activity_setting_accound:
                intent.setClass(SettingActivity.this, SetAccountActivity.class);
                startActivity(intent);
                break;
            // 编辑密码
            case R.id.relate_activity_setting_password:
                intent.setClass(SettingActivity.this, SetPasswordActivity.class);
                startActivity(intent);
                break;
            //清空缓存
            case R.id.relate_activity_setting_clean:
                // The toast is shown before the clear runs, so it appears whatever the outcome of
                // the clear.
                Toast.makeText(SettingActivity.this, "清空缓存", Toast.LENGTH_SHORT).show();
                DataCleanManager.clearAllCache(MyApplication.applicationContext);
                // Nothing else refreshes the cache label, so this re-query is what makes the
                // displayed size drop after clearing.
                initData();
                break;
            // 关于评客
            case R.id.relate_activity_setting_lanmefen:
                intent.setClass(SettingActivity.this, AboutLanmeFenActivity.class);
                startActivity(intent);
                break;
            // 退出
            case R.id.btn_activity_setting_out:
                // The stored token is cleared before the login screen starts, so that screen
                // starts with no saved token.
                AccessTokenKeeper.clear(getBaseContext());
                // 跳转到登录页面
                intent.setClass(this, LoginActivity.class);
                // LoginActivity is started before exitClient receives this activity, which
                // onCreate added to the shared list.
                startActivity(intent);
                //关闭所有Activity
                CloseActivityUtils.exitClient(this);
                break;
        }
    }

}
