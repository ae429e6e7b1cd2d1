/*
 * Hosts the three bottom tabs and routes notification deep links to other modules' pages. onCreate
 * builds the fragments, hands them with their titles to BottomTabLayout, selects the first tab,
 * passes the launching intent to deliverPage and then starts a version check. onNewIntent sends
 * later intents through deliverPage the same way, so a notification that arrives while this
 * activity exists still opens its page. The version check posts to the server and shows
 * UpdateDialogFragment only when the reported version is newer than the installed one.
 */
package com.jalvera.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.AppUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKUpdateData;
import com.jalvera.module.main.manager.update.UpdateDialogFragment;
import com.jalvera.module.main.manager.update.UpdateManager;
import com.jalvera.module.main.router.RouteNavigator;
import com.jalvera.module.main.ui.account.BDKAccountFragment;
import com.jalvera.module.main.ui.circle.follow.BDKCircleFollowFragment;
import com.jalvera.module.main.ui.healthy.BDKHealthyFragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主页面：底部页签（健康、圈子、我的）。通知与推送带来的key_deliver_page_type转交对应模块的页面
 */
public class BDKMainActivity extends BaseActivity {
    /**
     * The order must match the titles in onCreate, because onTabSelect looks fragments up by tab
     * position.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    // 1心电、5胎心、6血压诊断消息打开各自的分析页面，10为血压提醒（param为提醒编号）
    private void deliverPage(Intent intent) {
        // A missing extra defaults to 0, which matches no case, so an ordinary launch opens
        // nothing extra.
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
                // A missing param extra is passed on as 0.
                RouteNavigator.navigatePressureAlarm(this, intent.getIntExtra("key_deliver_page_param_int", 0));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_main_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        fragments.add(new BDKHealthyFragment());
        fragments.add(new BDKCircleFollowFragment());
        fragments.add(new BDKAccountFragment());
        String[] titles = {getString(R.string.main_tab_healthy), getString(R.string.main_tab_circle), getString(R.string.main_tab_account)};
        BottomTabLayout tabLayout = (BottomTabLayout) findViewById(R.id.main_tab_layout);
        tabLayout.setTabData(titles, this, R.id.main_fl, fragments, true);
        // 有选中监听时点击页签才会切换，Fragment的显示隐藏由BottomTabLayout完成
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // 圈子、我的：登录状态可能已变
                Fragment fragment = fragments.get(position);
                if (fragment instanceof BDKCircleFollowFragment) ((BDKCircleFollowFragment) fragment).refresh();
                if (fragment instanceof BDKAccountFragment) ((BDKAccountFragment) fragment).refresh();
            }
        });
        tabLayout.setCurrentTab(0);
        deliverPage(getIntent());
        // Runs after the tabs are set up, so the update dialog can appear over the first page.
        checkUpdate();
    }

    /**
     * 向服务器查询当前版本，比本应用的版本新时显示更新对话框
     */
    private void checkUpdate() {
        // The request is tagged with this activity, so it can be cancelled by tag.
        OkGo.post("http://www.app-server.example:8133/webs/app_jk/app_bbcx.jsp")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        BDKUpdateData data = null;
                        try {
                            // Parse failures are only logged. data stays null and no dialog is
                            // shown.
                            data = new Gson().fromJson(s.trim(), BDKUpdateData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isNewer returns false for equal versions, so an up-to-date app sees no
                        // dialog.
                        if (data != null && UpdateManager.isNewer(data.getVersion(), AppUtils.getVersionName(activity))) {
                            UpdateDialogFragment dialog = UpdateDialogFragment.newInstance();
                            dialog.setUpdateData(data);
                            dialog.show(getSupportFragmentManager(), "update");
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not replace getIntent(), so the new intent is passed to
        // deliverPage directly.
        deliverPage(intent);
    }
}
