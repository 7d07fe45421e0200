/*
 * Defers loading until the host pager marks this fragment visible. lazyLoad is called each time
 * visibility turns on.
 */
package com.lanmefen.pingkrproject.lanmefen.base;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类：ViewPager切换到这一页时才调用lazyLoad()
 */
public abstract class ReBaseFragment extends Fragment {

    /**
     * 当前是否对用户可见
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, so lazyLoad may run early and more than
        // once.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * 子类在这里加载数据（自己判断页面是否准备好、是否可见）
     */
    protected abstract void lazyLoad();
}
