/*
 * Shows the about screen and turns taps into navigation. The back image closes the screen, and
 * each of three rows opens its own activity: the team page and two information screens. onCreate
 * adds the activity to CloseActivityUtils.activityList before wiring views and listeners, and
 * initData is empty. A single onClick routes every tap by view id.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.common.utils.CloseActivityUtils;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

/**
 * 关于页面
 *
 */
public class AboutLanmeFenActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_activity_return;
    private RelativeLayout relate_activity_aboutpingkr_appsrtore;
    private RelativeLayout relate_activity_aboutpingkr_web;
    private RelativeLayout relate_activity_aboutpingkr_problem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutpingkr);
        // Added to the shared static list; this class never removes itself from it.
        CloseActivityUtils.activityList.add(this);
        // initView has to run before initListener, because the listeners are set on the fields it
        // assigns.
        initView();
        initListener();
        initData();
    }

    @Override
    public void initView() {
        image_activity_return = (ImageView) findViewById(R.id.image_activity_return);
        relate_activity_aboutpingkr_appsrtore = (RelativeLayout) findViewById(R.id.relate_activity_aboutpingkr_appsrtore);
        relate_activity_aboutpingkr_web = (RelativeLayout) findViewById(R.id.relate_activity_aboutpingkr_web);
        relate_activity_aboutpingkr_problem= (RelativeLayout) findViewById(R.id.relate_activity_aboutpingkr_problem);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        //关闭
        image_activity_return.setOnClickListener(this);
        //关于团队
        relate_activity_aboutpingkr_appsrtore.setOnClickListener(this);
        relate_activity_aboutpingkr_web.setOnClickListener(this);
        relate_activity_aboutpingkr_problem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // One Intent is built for each click; only the three row cases give it a target, and the
        // back case finishes without using it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
            case R.id.relate_activity_aboutpingkr_appsrtore:
                intent.setClass(AboutLanmeFenActivity.this, AboutOurTeamActivity.class);
                startActivity(intent);
                break;
            case R.id.relate_activity_aboutpingkr_web:
                intent.setClass(AboutLanmeFenActivity.this, LanmefenSelfAlertActivity.class);
                startActivity(intent);
                break;
            // As the last case, the missing break has no effect, and ids that match no case do
            // nothing.
            case R.id.relate_activity_aboutpingkr_problem:
                intent.setClass(AboutLanmeFenActivity.this, LanmefenServiceAlertActivity.class);
                startActivity(intent);


        }
    }
}
