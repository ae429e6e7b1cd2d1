package com.jalvera.module.main.widget.linktab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * LinkTabView下方页面的adapter，一个日期标签一页
 */
public class PagerBottomAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PagerBottomAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    public interface OnTabSelectListener {
        /**
         * @param firstSelect 是否为首次选中
         */
        void onTabSelected(boolean firstSelect, int position, LinkTabItem tabItem);
    }
}
