/*
 * Lays out a horizontal tab bar with one equally wide TopTabView per title. Selecting a tab, by
 * click or through setCurrentTab, underlines only that tab, optionally switches fragments and
 * notifies the listener. In fragmentMode, every fragment is added hidden up front and switching
 * shows the chosen one and hides the rest. Otherwise the selected fragment replaces the
 * container's content, unless it is already added. setTabData must run before setCurrentTab, since
 * it creates the tab views that selection indexes into.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvera.lib.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 顶部分类布局
 */

public class TopTabLayout extends LinearLayout {
    private LinearLayout tabContainer;
    /**
     * Holds tabs in the same order as their titles and fragments; each position in one list
     * matches the same position in the others.
     */
    private List<TopTabView> tabViews;
    private String[] tabTitles; // 导航栏标题
    private int currentTab; // 当前切换到的项
    private FragmentActivity activity;

    //定义了一个OnTabSelectListener的接口实例
    private OnTabSelectListener listener;

    private int containerId; // 容器ID
    private ArrayList<Fragment> fragments; // Fragment容器
    private boolean fragmentMode; // 是否Fragment方式


    public TopTabLayout(Context context) {
        this(context, null);
    }

    public TopTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.bdk_layout_tab, this, true);

        tabContainer = findViewById(R.id.layout_tab_container);
        tabViews = new ArrayList<>();
    }

    /**
     * index must equal the current size of tabViews, because the view is appended and then read
     * back with get(index). setTabData calls this for 0..n-1 in order.
     */
    private void addTab(final int index) {
        // 绑定视图
        TopTabView tabView = new TopTabView(activity);
        tabViews.add(tabView);

        // Zero width with weight 1 makes all tabs share the width equally, so four tabs each take
        // a quarter.
        LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
        tabContainer.addView(tabView, param);
        tabViews.get(index).setText(tabTitles[index]);
        tabViews.get(index).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks go through setCurrentTab, so a click and a programmatic selection behave
                // the same way.
                setCurrentTab(index);
            }
        });
    }

    // Fragment方式展示
    private void showFragment(Fragment f) {
        // A containerId of 0 means no container, and nothing is shown. An already-added fragment
        // is skipped, so reselecting the current tab commits no transaction.
        if (containerId != 0) {
            // 获取Fragment管理器实例
            FragmentManager fm = activity.getSupportFragmentManager();
            // 获取Fragment事务实例
            FragmentTransaction ft = fm.beginTransaction();

            // fragment不在栈中，则说明没有指向过。则向栈中填充一个fragment
            if (!f.isAdded()) {
                ft.replace(containerId, f);
                ft.commit();
            }
        }
    }

    // Fragment显示与隐藏
    private void switchFragment(int index) {
        // Commits one transaction per fragment, showing only the one at index and hiding every
        // other one.
        for (int i = 0; i < fragments.size(); i++) {
            // 获取Fragment管理器实例
            FragmentManager fm = activity.getSupportFragmentManager();
            // 获取Fragment事务实例
            FragmentTransaction ft = fm.beginTransaction();

            Fragment fragment = fragments.get(i);
            if (i == index) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
    }

    // 获取当前选中的导航栏
    public int getCurrentTab() {
        return currentTab;
    }

    // 当前切换到的项
    public void setCurrentTab(int index) {
        // index must be a valid tab position, and in fragment mode also a valid fragment position,
        // or get() throws. The listener fires even when the same tab is selected again.
        currentTab = index;

        tabViews.get(index).setUnderlineVisible(true);
        for (int i = 0; i < tabViews.size(); i++) {
            if (i != index)
                tabViews.get(i).setUnderlineVisible(false);
        }

        // fragment模式
        if (fragments != null) {
            // 容器方式
            if (fragmentMode)
                switchFragment(index);
            // 动态指定方式
            else
                showFragment(fragments.get(index));
        }

        // 回调实现类，获取当前选中的导航栏下标
        if (listener != null)
            listener.onTabSelected(index);
    }

    //选中tab的监听接口
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    // 设置tab点击监听
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTabData(String[] titles, FragmentActivity activity) {
        // Switches no fragments, only tabs. Old tabs are cleared first, so calling this again
        // rebuilds the bar.
        tabTitles = titles;
        this.activity = activity;
        tabViews.clear();
        tabContainer.removeAllViews();

        for (int i = 0; i < titles.length; i++) {
            addTab(i);
        }
    }

    /**
     * 动态Fragment切换
     */
    public void setTabData(String[] titles, FragmentActivity activity, int containerId, ArrayList<Fragment> fragments, boolean fragmentMode) {
        tabTitles = titles;
        this.activity = activity;
        this.containerId = containerId;
        this.fragments = fragments;
        this.fragmentMode = fragmentMode;

        // Only as many tabs as there are both titles and fragments. For example, five titles and
        // three fragments give three tabs.
        int count = titles.length < fragments.size() ? titles.length : fragments.size();
        tabViews.clear();
        tabContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            addTab(i);
        }

        if (fragmentMode) {
            for (Fragment fragment : fragments) {
                // Adds each fragment to the container and hides it in the same transaction, so
                // none is visible until setCurrentTab picks one.
                this.activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).hide(fragment).commit();
            }
        }
    }

    public void setTabEnable(int index, boolean enable) {
        // Indices past the last tab are ignored.
        if (index <= tabViews.size() - 1) {
            tabViews.get(index).setEnabled(enable);
        }
    }
}
