/*
 * Decides which screen the user lands on, at launch and again on each restart. onCreate requests
 * runtime permissions and stores the two credential strings in preferences. When a network is
 * available, it saves the device's outgoing IP as a long and then routes. A link carrying both
 * commentId and entryId opens the comment detail screen, and a link missing either opens the main
 * screen. A plain launch opens the main screen only when both saved login values are present,
 * otherwise the login screen. Most jumps are posted to mHandler with a 2000 ms delay, which onStop
 * cancels.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.GetOutNetIPUtils;
import com.lanmefen.pingkrproject.common.utils.IPTransUtils;
import com.lanmefen.pingkrproject.common.utils.NetManagerUtils;
import com.lanmefen.pingkrproject.common.utils.PreferencesUtils;
import com.lanmefen.pingkrproject.common.utils.StringUtils;
import com.lanmefen.pingkrproject.lanmefen.base.MyApplication;

/**
 * 开屏Activity
 *
 */
public class WelcomeActivity extends Activity {
    /**
     * Filled from preferences in startNewActivity; both must be non-empty for a plain launch to
     * skip the login screen.
     */
    private String mailRel = "";
    private String encrytingCodeRel = "";
    private NetManagerUtils netManager;
    /**
     * Numeric form of the outgoing IP, written to preferences under "ipToLong" every time
     * initJumpMain runs.
     */
    private long ipToLong;
    /**
     * Created on the main thread, so the delayed jumps run on the UI thread; onStop removes all of
     * its pending callbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Written under "appid" and "authcode" on every onCreate, overwriting whatever was stored
     * before.
     */
    private String appid = "YOUR_APP_ID";//appid
    private String authcode = "YOUR_AUTH_CODE";//接口密钥

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        netManager = new NetManagerUtils(WelcomeActivity.this.getBaseContext());
        // requestPermissions returns at once, so the routing below goes ahead while the permission
        // prompt may still be on screen.
        checkPermissions();

        //存储APPID和认证码
        PreferencesUtils.putString(MyApplication.applicationContext, "appid", appid);
        PreferencesUtils.putString(MyApplication.applicationContext, "authcode", authcode);
        // When offline only the settings dialog appears; routing is tried again in onRestart once
        // the user comes back.
        if (netManager.isOpenNetwork()) {
            initJumpMain();
        } else {
            junpDialog();
        }
    }

    /**
     * 请求运行时权限
     */
    private void checkPermissions() {
        // Runtime permissions exist only from API 23; on older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            //请求权限
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

    }

    /**
     * 初始化数据
     */
    private void initJumpMain() {
        //得到设备IP
        getipToLong();
        //根据应用对应的不同状态,进行页面修改
        startNewActivity();
    }

    /**
     * 获取设备IP的转化值
     */

    private void getipToLong() {
        //本机出网ip地址
        String IpStr = GetOutNetIPUtils.getLocalIPAddress();
        Log.e("**localIPAddress", "**" + IpStr);
        // The address string is converted by IPTransUtils and the result is kept both in the field
        // and in preferences.
        ipToLong = IPTransUtils.ipToLong(IpStr);
        PreferencesUtils.putLong(MyApplication.applicationContext, "ipToLong", ipToLong);

    }

    /**
     * 根据应用对应的不同状态,进行页面修改,主要考虑外部链接
     */
    private void startNewActivity() {
        // Intent data is non-null when the app is opened through a link; for example, a query of
        // commentId=5&entryId=9 passes the emptiness check below and calls network2("5", "9").
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            //判断是否为uri
            Log.e("***", "uri有值,网页开启app ");
            //得到从网页用默认浏览器打开评论详情页面的 评论ID和实体ID
            String commentId = uri.getQueryParameter("commentId");
            String entryId = uri.getQueryParameter("entryId");
            // If either parameter is absent or empty, the link cannot identify a comment, so
            // network3 falls back to the main screen.
            if (StringUtils.isEmpty(commentId) || StringUtils.isEmpty(entryId)) {
                //为空
                network3();
            } else {
                network2(commentId, entryId);
            }
        } else {
            Log.e("***", "uri为空,正常开启app ");
            // Defaults to false when never stored; when true, the login screen is forced even if
            // login values are saved.
            boolean isGotoLoginActivity = PreferencesUtils.getBoolean(MyApplication.applicationContext, "isGotoLoginActivity", false);
            if (isGotoLoginActivity) {
                //需要进入登录页
                network1();
            } else {
                mailRel = PreferencesUtils.getString(MyApplication.applicationContext, "mailRel");
                encrytingCodeRel = PreferencesUtils.getString(WelcomeActivity.this.getBaseContext(), "encrytingCodeRel");
                // The already-logged-in path jumps immediately, with neither the two-second delay
                // nor a network re-check.
                if (!StringUtils.isEmpty(mailRel) && !StringUtils.isEmpty(encrytingCodeRel)) {
                    //用户已经登录过，直接进入主页
                    Intent intent1 = new Intent();
                    intent1.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent1);
                    // finish removes the welcome screen so that Back from the destination does not
                    // return here.
                    finish();

                } else {
                    //未保存登录信息
                    network1();
                }
            }


        }

    }

    /**
     * 用户未曾登录，或者未登录情况下
     */
    private void network1() {
        // Checked again because this is reached from startNewActivity, which onRestart also runs;
        // offline shows the dialog instead of scheduling the jump.
        if (netManager.isOpenNetwork()) {
            //延时进入登录页面
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    //关闭当前activity,防止内存占用
                    //进入相应的页面
                    Intent intent1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent1);
                    finish();
                }
            }, 2000);
        } else {
            junpDialog();
        }

    }

    /**
     * 用户从手机网页快捷方式打开评论详情
     */
    private void network2(final String commentId, final String entryId) {
        // Unlike network1, no network check is made here. If onStop runs within the 2000 ms, the
        // callback is dropped and onRestart reroutes later.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //关闭当前activity,防止内存占用
                //进入相应的页面
                Intent intent1 = new Intent(WelcomeActivity.this, CommentDetialsActivity2.class);
                intent1.putExtra("commentId", commentId);
                intent1.putExtra("entryId", entryId);
                startActivity(intent1);
                finish();

            }
        }, 2000);
    }

    /**
     * 用户从手机网页点击跳转app，参数缺失
     */
    private void network3() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //关闭当前activity,防止内存占用
                //进入相应的页面
                Intent intent1 = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent1);
                finish();

            }
        }, 2000);
    }

    /**
     * 无网络弹窗
     */
    private void junpDialog() {
        // The window is adjusted after show(), and its content is then replaced by a fresh
        // inflation of the same layout, so the views looked up below belong to the window's own
        // content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setBackgroundDrawableResource(R.drawable.background_around_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置高度
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setContentView(getLayoutInflater().inflate(R.layout.dialog_edit_alert, null));

        // The title view is looked up but never changed, so its text comes from the layout.
        TextView text_dialog_title = (TextView) window.findViewById(R.id.text_dialog_title);
        TextView text_dialog_content = (TextView) window.findViewById(R.id.text_dialog_content);
        text_dialog_content.setText("没有可用的网络，是否对网络进行设置？");
        LinearLayout linear_dialog_cancle = (LinearLayout) window.findViewById(R.id.linear_dialog_cancle);
        LinearLayout linear_dialog_sure = (LinearLayout) window.findViewById(R.id.linear_dialog_sure);
        linear_dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; routing resumes when the activity restarts.
                dialog.dismiss();
            }
        });
        linear_dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SDK is the API level as a string: "23" parses to 23, which is above 10, so
                    // the generic settings action is used; at 10 or below the Settings component
                    // is launched explicitly.
                    String sdkVersion = Build.VERSION.SDK;
                    Intent intent;
                    if (Integer.valueOf(sdkVersion) > 10) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.Settings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    dialog.dismiss();
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, cancelling any delayed jump
        // while the screen is not visible.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from settings, or from any stop, re-runs the full routing, including saving
        // the IP again; still offline shows a new dialog.
        if (netManager.isOpenNetwork()) {
            initJumpMain();
        } else {
            junpDialog();
        }
    }


}
