/*
 * Supplies the pages of a search-result ViewPager from a fragment list that can be replaced.
 * setFragments swaps the list and notifies the pager; because getItemPosition returns
 * POSITION_NONE, the pager then destroys every existing page and asks getItem again.
 */
package com.lanmefen.pingkrproject.lanmefen.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 搜索结果的三个页面（条目、用户、话题）；每次搜索换上新的页面，标签文字由SearchFragment设置
 */
public class SearchPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public SearchPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    // SearchFragment may pass the same list it gave the constructor, refilled
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        // Without this call, the pager would keep its cached page count and pages after the list
        // changes.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    // 旧页面全部换掉，重新取新的页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
