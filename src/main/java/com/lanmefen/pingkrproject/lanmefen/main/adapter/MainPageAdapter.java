/*
 * Feeds a ViewPager from a list of fragments supplied by the caller; page count and order follow
 * that list exactly. FragmentPagerAdapter calls getItem only for a position that has no fragment
 * in its FragmentManager yet.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页四个页面（首页、最新、搜索、我的）的适配器；getItem返回列表里的同一个实例
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
