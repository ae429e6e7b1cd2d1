package com.jalvera.module.pressure.ui.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.impl.ManageTabPresenter;
import com.jalvera.module.pressure.callback.FragmentTabListener;
import com.jalvera.module.pressure.push.PressureNotificationRegistry;
import com.jalvera.module.pressure.router.PressureNavigator;

import java.util.ArrayList;

/**
 * 血压管理
 */
public class BDKPressureManageActivity extends BaseActivity
        implements View.OnClickListener, FragmentTabListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;
    private ArrayList<Fragment> fragments;

    private ManageTabPresenter presenter;

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("com.jalvera.lib.notification.action_pressure_msg_receive")) {
                if (tabLayout.getCurrentTab() == 1) {
                    clearMsgCount();
                    //延迟清除已显示的通知
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PressureNotificationRegistry
                                            .getInstance()
                                            .cancelNotifications(activity);
                                }
                            }, 2000);
                }
                refreshBadge();
            }
        }
    };

    private void initViews() {
        titleView = ((TitleView) findViewById(R.id.pressure_manage_title));
        titleView.setTitle(this.getResources().getString(R.string.bp_manage_control_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);
        presenter = new ManageTabPresenter(this, this);
        presenter.loadData();
    }

    private void refreshBadge() {
        int msgCount = PrefsUtil.getIntOrMinusOne(activity, "key_pressure_msg_count" + PressureNavigator.getUserId(activity));
        if (msgCount > 0) {
            tabLayout.showDot(1);
        } else {
            tabLayout.hideDot(1);
        }
    }

    private void handleBack() {
        if (tabLayout.getCurrentTab() == 0 &&
                fragments.get(0) instanceof BDKPressureManageControlFragment) {
            if (((BDKPressureManageControlFragment) fragments.get(0)).goBackIfPossible())
                return;
        }
        if (tabLayout.getCurrentTab() == 1 &&
                fragments.get(1) instanceof BDKPressureManageUrgentFragment) {
            if (((BDKPressureManageUrgentFragment) fragments.get(1)).goBackIfPossible())
                return;
        }
        finish();
    }

    private void registerMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvera.lib.notification.action_pressure_msg_receive");
        BaseApplication.getContext().registerReceiver(msgReceiver, intentFilter);
    }

    private void unregisterMsgReceiver() {
        try {
            BaseApplication.getContext().unregisterReceiver(msgReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void clearMsgCount() {
        PrefsUtil.putInt(getApplicationContext(), "key_pressure_msg_count" + PressureNavigator.getUserId(activity), 0);
    }

    @Override
    public void onFragmentTabsReady(ArrayList<Fragment> fragments, final String[] titles) {
        this.fragments = fragments;
        tabLayout.setTabData(titles, this, R.id.fragment_change, fragments, false);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(titles[0]);
                        refreshBadge();
                        break;
                    case 1:
                        titleView.setTitle(titles[1]);
                        clearMsgCount();
                        PressureNotificationRegistry.getInstance().cancelNotifications(activity);
                        refreshBadge();
                        break;
                    case 2:
                        titleView.setTitle(titles[2]);
                        refreshBadge();
                        break;
                }
            }
        });

        boolean getAnalysis = getIntent().getBooleanExtra("getAnalysis", false);//血压分析
        boolean getAlarm = getIntent().getBooleanExtra("getAlarm", false); //提醒
        int alarmType = getIntent().getIntExtra("alarmType", -1);

        if (getAnalysis) {
            tabLayout.setCurrentTab(1);
            PressureNotificationRegistry.getInstance().cancelNotifications(activity);
        } else if (getAlarm) {
            tabLayout.setCurrentTab(2);
            BDKPressureManageRemindFragment remindFragment = null;
            if (fragments.get(2) instanceof BDKPressureManageRemindFragment) {
                remindFragment = (BDKPressureManageRemindFragment) fragments.get(2);
            }
            if (remindFragment != null) {
                if (alarmType == 11 || alarmType == 12 || alarmType == 21 || alarmType == 22) {
                    remindFragment.showRemindDialog(activity, alarmType);
                } else if (alarmType == 110 || alarmType == 120 || alarmType == 210 || alarmType == 220) {
                    remindFragment.showSnoozeDialog(activity, alarmType);
                }
            }
            clearMsgCount();
        } else {
            tabLayout.setCurrentTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            handleBack();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_manage_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        registerMsgReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        unregisterMsgReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        boolean getAnalysis = getIntent().getBooleanExtra("getAnalysis", false);//血压分析
        boolean getAlarm = getIntent().getBooleanExtra("getAlarm", false);//提醒

        if (getAnalysis) {
            tabLayout.setCurrentTab(1);
            PressureNotificationRegistry.getInstance().cancelNotifications(activity);
        } else if (!getAlarm) {
            tabLayout.setCurrentTab(0);
        }

    }
}
