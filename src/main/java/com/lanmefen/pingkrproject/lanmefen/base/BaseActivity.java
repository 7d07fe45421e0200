/*
 * Declares three setup hooks that every page must implement; nothing here calls them, so each
 * subclass decides when they run.
 */
package com.lanmefen.pingkrproject.lanmefen.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 页面基类（AppCompat主题，页面里用到support的AlertDialog）
 * 子类在setContentView之后自己调用initView、initData、initListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();
}
