/*
 * Base for screens with a title, a body text and a back arrow. Each subclass passes its two string
 * resource ids through this constructor, and onCreate binds them into the shared layout.
 */
package com.lanmefen.pingkrproject.lanmefen.main.activity.setting_activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmefen.pingkrproject.R;
import com.lanmefen.pingkrproject.lanmefen.base.BaseActivity;

/**
 * 只有标题和一段文字的页面（关于团队、使用条款、隐私条例、微信说明）
 */
public abstract class TextPageActivity extends BaseActivity implements View.OnClickListener {

    private final int titleId;
    private final int textId;

    private ImageView image_activity_return;
    private TextView text_activity_title;
    private TextView text_activity_content;

    /**
     * Android creates activities through a public no-argument constructor, so each subclass needs
     * one that calls this.
     */
    protected TextPageActivity(int titleId, int textId) {
        this.titleId = titleId;
        this.textId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textpage);
        // initView must run first, because initListener and initData both use the views it finds.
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
        // setText with an int treats it as a string resource id, so these must be string ids, not
        // numbers to print.
        text_activity_title.setText(titleId);
        text_activity_content.setText(textId);
    }

    @Override
    public void initListener() {
        image_activity_return.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the return arrow is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.image_activity_return:
                finish();
                break;
        }
    }
}
