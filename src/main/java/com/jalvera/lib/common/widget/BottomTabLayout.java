/*
 * Builds a row of equal-width tabs from a title array and optionally switches fragments in a
 * container when a tab is selected. setTabData creates one BottomTabView per tab; the
 * five-argument form also stores the fragments, container id and mode, and in hide mode adds every
 * fragment at once, hidden. A click goes to OnTabClickListener if one is set; otherwise, with an
 * OnTabSelectListener, it calls setCurrentTab. setCurrentTab updates tab highlight, then either
 * shows one fragment and hides the rest (hide mode) or replaces the container's content, then
 * notifies the select listener. setTabData must run before setCurrentTab, showDot or the other
 * index-based calls.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvera.lib.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment tab组件
 * 支持正常显示和隐藏模式；
 * 可以在onTabClick监听事件中做任意处理，或者在onTabSelect中监听选中切换；
 */
public class BottomTabLayout extends LinearLayout {

    //tab上容器
    private LinearLayout tabContainer;
    //tabview集合
    private List<BottomTabView> tabViews;
    //tab命名
    private String[] tabTitles;
    //当前tab位置
    private int currentTab;
    //是否使用隐藏切换
    private boolean isUseHideMode;
    //显示Fragment布局容器ID
    private int containerID;
    //切换Fragment列表
    private ArrayList<Fragment> fragments;
    //FragmentActivity对象用来处理Fragment
    private FragmentActivity fragmentActivity;
    //Tab点击监听
    private OnTabClickListener onTabClickListener;
    //Tab选中监听
    private OnTabSelectListener onTabSelectListener;

    public BottomTabLayout(Context context) {
        this(context, null);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view; tabs are added to its inner container, not to
        // this layout directly.
        inflate.inflate(R.layout.bdk_layout_tab, this, true);
        tabContainer = findViewById(R.id.layout_tab_container);
        tabViews = new ArrayList<>();
    }

    //添加tab按钮
    private void addTab(final int index) {
        // fragmentActivity is the context for the tab view, so setTabData assigns it before
        // calling addTab.
        BottomTabView tabView = new BottomTabView(fragmentActivity);
        tabViews.add(tabView);
        //所有子view做平均分配使用
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        //添加到水平LinearLayout中
        tabContainer.addView(tabView, lp);
        //设置文字
        tabViews.get(index).setText(tabTitles[index]);
        //添加点击监听
        tabViews.get(index).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is captured per listener, so each tab reports its own position.
                onTabClicked(index);
            }
        });
    }

    //tab被点击
    private void onTabClicked(int index) {
        //若Tab被点击的监听不为空，则执行TabClick操作
        if (onTabClickListener != null) {
            // The click listener takes precedence: when set, the tab is not selected automatically
            // and the caller decides whether to call setCurrentTab. With neither listener set, a
            // click does nothing.
            onTabClickListener.onTabClick(index);
            //若Tab选中的监听不为空，则执行TabSelect操作
        } else if (onTabSelectListener != null) {
            setCurrentTab(index);
        }
    }

    private void addFragment(Fragment fragment) {
        // containerID stays 0 unless the five-argument setTabData set it, so title-only setups
        // never touch fragments here.
        if (containerID != 0) {
            FragmentTransaction transaction;
            transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // Selecting the fragment already in the container leaves it as is instead of replacing
            // it again.
            if (!fragment.isAdded()) {
                transaction.replace(containerID, fragment);
                transaction.commit();
            }
        }
    }

    //显示Fragment
    private void showFragment(int currentTab) {
        // One transaction is committed per fragment; the fragments must already have been added,
        // which the hide-mode setTabData does.
        for (int i = 0; i < fragments.size(); i++) {
            FragmentTransaction transaction;
            transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = fragments.get(i);
            //判断下标是否等于当前页签下标，如果等于show，如果不等于hidden
            if (i == currentTab) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }

    // 显示某一个圆点
    public void showDot(int position) {
        // Positions past the last tab are ignored.
        if (position <= tabViews.size() - 1) {
            tabViews.get(position).showDot();
        }
    }

    // 隐藏某一个圆点
    public void hideDot(int position) {
        if (position <= tabViews.size() - 1) {
            tabViews.get(position).hideDot();
        }
    }

    // 获取当前页面的下标
    public int getCurrentTab() {
        return currentTab;
    }

    // 设置当前页面，监听实现FragmentManager管理Fragment回调
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        // The index must be within the created tabs, otherwise get throws. Example: with three
        // tabs, setCurrentTab(1) marks tab 1 selected and tabs 0 and 2 unselected.
        tabViews.get(currentTab).setSelectedState(true);
        for (int i = 0; i < tabViews.size(); i++) {
            if (i != currentTab) {
                tabViews.get(i).setSelectedState(false);
            }
        }

        //显示Fragment
        if (fragments != null) {
            //判断是否使用隐藏模式进行switch；
            if (isUseHideMode) {
                showFragment(currentTab);
            } else {
                addFragment(fragments.get(currentTab));
            }
        }
        //如果tab选中监听不为空，回调选中的方法
        if (onTabSelectListener != null) {
            // Fires after the view and fragment switch, for clicks and for direct calls alike.
            onTabSelectListener.onTabSelect(currentTab);
        }
    }

    //设置tab点击监听
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * 监听tab被选中，主要是方便主动setCurrentTab的监听
     *
     * @param onTabSelectListener
     */
    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    /**
     * 进行tab初始化
     *
     * @param tabTitles        设置tab名称
     * @param fragmentActivity FragmentActivity
     */
    public void setTabData(String[] tabTitles, FragmentActivity fragmentActivity) {
        this.tabTitles = tabTitles;
        this.fragmentActivity = fragmentActivity;
        // Clearing first means a repeated call replaces the tabs instead of appending to them.
        tabViews.clear();
        tabContainer.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {    // 添加tab
            addTab(i);
        }
    }

    /**
     * 进行tab初始化，并由本控件管理Fragment的切换
     *
     * @param mTabTitles
     * @param mFragmentActivity
     * @param mContainerID
     * @param mFragments
     * @param useHideMode
     */
    public void setTabData(String[] mTabTitles, FragmentActivity mFragmentActivity,
                           int mContainerID, ArrayList<Fragment> mFragments, boolean useHideMode) {
        tabTitles = mTabTitles;
        fragmentActivity = mFragmentActivity;
        isUseHideMode = useHideMode;
        containerID = mContainerID;
        fragments = mFragments;
        //使用标题列表与Fragment列表中较少的一个进行添加tab使用，防止崩溃
        int tabCount = mTabTitles.length < mFragments.size() ?
                mTabTitles.length :
                mFragments.size();
        // Example: 4 titles and 3 fragments give tabCount 3, so the fourth title gets no tab.
        tabViews.clear();
        tabContainer.removeAllViews();
        for (int i = 0; i < tabCount; i++) {    // 添加tab
            addTab(i);
        }
        if (isUseHideMode) {
            //如果使用隐藏模式，则添加完fragment隐藏fragment
            for (Fragment fragment : fragments) {
                // Every fragment in the list is added hidden, including any beyond tabCount; none
                // is visible until setCurrentTab shows one.
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(mContainerID, fragment)
                        .hide(fragment)
                        .commit();
            }
        }
    }

    //设置某个tab是否可以点击
    public void setTabEnable(int position, boolean state) {
        // A disabled view does not deliver its click, so onTabClicked is not reached for that tab.
        if (position <= tabViews.size() - 1) {
            tabViews.get(position).setEnabled(state);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

}
