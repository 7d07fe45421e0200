/*
 * Declares three abstract setup hooks that each fragment must implement and call itself.
 */
package com.lanmefen.pingkrproject.lanmefen.base;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，子类自己调用initView、initData、initListener
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();
}
