package com.jalvera.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.main.R;
import com.jalvera.module.main.router.RouteNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：底部页签（健康、圈子、我的）。通知与推送带来的key_deliver_page_type转交对应模块的页面
 */
public class BDKMainActivity extends BaseActivity {
    private final List<String> titles = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private void addTab(int titleId, Fragment fragment) {
        titles.add(getString(titleId));
        fragments.add(fragment);
    }

    /**
     * 各页签在此加入，例如 addTab(R.string.main_tab_healthy, new BDKHealthyFragment());
     * 圈子：main_tab_circle / BDKCircleFollowFragment，我的：main_tab_account / BDKAccountFragment
     */
    private void initTabs() {
    }

    // 1心电、5胎心、6血压诊断消息打开各自的分析页面，10为血压提醒（param为提醒编号）
    private void deliverPage(Intent intent) {
        switch (intent.getIntExtra("key_deliver_page_type", 0)) {
            case 1:
                RouteNavigator.navigateEcgAnalysis(this);
                break;
            case 5:
                RouteNavigator.navigateFetalAnalysis(this);
                break;
            case 6:
                RouteNavigator.navigatePressureAnalysis(this);
                break;
            case 10:
                RouteNavigator.navigatePressureAlarm(this, intent.getIntExtra("key_deliver_page_param_int", 0));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_main_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initTabs();
        BottomTabLayout tabLayout = (BottomTabLayout) findViewById(R.id.main_tab_layout);
        tabLayout.setTabData(titles.toArray(new String[0]), this, R.id.main_fl, fragments, true);
        // 有选中监听时点击页签才会切换，Fragment的显示隐藏由BottomTabLayout完成
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }
        });
        if (!fragments.isEmpty()) tabLayout.setCurrentTab(0);
        deliverPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliverPage(intent);
    }
}
