/*
 * A fragment pager adapter for the pages under LinkTabView that passes null titles to the base
 * adapter. It also declares the callback LinkTabView uses to report the selected day tab and
 * whether it was the first selection.
 */
package com.jalvera.module.main.widget.linktab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvera.module.main.adapter.TabPagerFragmentAdapter;

import java.util.List;

/**
 * LinkTabView下方页面的adapter，一个日期标签一页（页面无标题）
 */
public class PagerBottomAdapter extends TabPagerFragmentAdapter {

    public PagerBottomAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments, null);
    }

    public interface OnTabSelectListener {
        /**
         * @param firstSelect 是否为首次选中
         */
        void onTabSelected(boolean firstSelect, int position, LinkTabItem tabItem);
    }
}
