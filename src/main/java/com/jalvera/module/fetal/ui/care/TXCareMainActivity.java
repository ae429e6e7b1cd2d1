/*
 * Hosts the fetal monitoring screens as three bottom tabs: measuring, local records and
 * suggestions. Tab clicks pass through a gate that refuses to leave the measuring tab while a
 * measurement runs. A separate select listener sets the title, refreshes the chosen fragment and
 * updates the unread dot on the suggestions tab. The unread count is an integer in preferences
 * keyed per user, cleared when tab 2 is selected or a message arrives while it is current; a
 * broadcast receiver on the application context handles those messages. onCreate must bind views
 * before building tabs and register the receiver only after the fragments exist.
 */
package com.jalvera.module.fetal.ui.care;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.BottomTabLayout;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.helper.UserInfoHelper;
import com.jalvera.module.fetal.ui.care.local.TXCareLocalFragment;
import com.jalvera.module.fetal.ui.care.measure.TXCareMeasureFragment;
import com.jalvera.module.fetal.ui.care.suggest.TXCareSuggestFragment;

import java.util.ArrayList;

/**
 * Description: 胎心监护主界面
 */
public class TXCareMainActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;

    private TXCareMeasureFragment measureFragment;
    private TXCareLocalFragment localFragment;
    private TXCareSuggestFragment suggestFragment;

    /**
     * Fragment order fixes the tab indices (0 measure, 1 local, 2 suggestions) that the listeners
     * and badge code use.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private void bindViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);
    }

    private void setupTabs() {
        titleView.setTitle(getResources().getString(R.string.tx_care_measure_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        // Titles in the same order as the fragments, reused by the select listener.
        final String[] titles = new String[]{
                context.getString(R.string.tx_care_measure_title),
                context.getString(R.string.tx_care_local_title),
                context.getString(R.string.tx_care_suggestion_title),
        };

        measureFragment = TXCareMeasureFragment.newInstance();
        localFragment = TXCareLocalFragment.newInstance();
        suggestFragment = TXCareSuggestFragment.newInstance();
        fragments.add(measureFragment);
        fragments.add(localFragment);
        fragments.add(suggestFragment);

        tabLayout.setTabData(titles, this, R.id.fragment_change, fragments, true);
        // Decides whether a tab change happens: tab 0 is always allowed and also refreshes the
        // measure fragment's service count, while tabs 1 and 2 show a toast instead whenever
        // isMeasuring is true.
        tabLayout.setOnTabClickListener(new BottomTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                switch (position) {
                    case 0:
                        tabLayout.setCurrentTab(0);
                        if (null != measureFragment) measureFragment.refreshServiceCount();
                        break;
                    case 1:
                        if (isMeasuring()) {
                            ToastUtils.show(context.getString(R.string.tip_measure_stop_change_activity));
                        } else {
                            tabLayout.setCurrentTab(1);
                        }
                        break;
                    case 2:
                        if (isMeasuring()) {
                            ToastUtils.show(context.getString(R.string.tip_measure_stop_change_activity));
                        } else {
                            tabLayout.setCurrentTab(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs once a tab is current: sets the title, reloads or refreshes that tab's fragment,
        // and recomputes the badge. Opening suggestions zeroes the stored count first, so the dot
        // is hidden, and cancels the notification with id 5.
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(titles[0]);
                        updateMsgBadge();
                        break;
                    case 1:
                        titleView.setTitle(titles[1]);
                        localFragment.reload();
                        updateMsgBadge();
                        break;
                    case 2:
                        titleView.setTitle(titles[2]);
                        suggestFragment.refresh();
                        clearMsgCount();
                        updateMsgBadge();
                        cancelNotification();
                        break;
                    default:
                        break;
                }
            }
        });

        Intent intent = getIntent();
        // An intent flagged getAnalysis opens straight on the suggestions tab; otherwise the
        // measuring tab is shown.
        boolean getAnalysis = intent.getBooleanExtra("getAnalysis", false);
        if (getAnalysis) {
            tabLayout.setCurrentTab(2);
        } else {
            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * True only while the measuring tab is current and its fragment reports measure mode.
     */
    private boolean isMeasuring() {
        return tabLayout.getCurrentTab() == 0 && measureFragment.isInMeasureMode();
    }

    private void updateMsgBadge() {
        // The count is stored per user by appending the user id to the key; any positive value
        // shows the dot on tab 2.
        int count = PrefsUtils.getInt(getApplicationContext(), "key_fetal_msg_count" + UserInfoHelper.getUserId(context));
        if (count > 0) {
            tabLayout.showTabDot(2);
        } else {
            tabLayout.hideTabDot(2);
        }
    }

    /**
     * 接收推送信息
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the fetal message action is handled. On tab 1 the local list is reloaded; on
            // tab 2 the message counts as read, so the count is cleared, the list refreshed and
            // the notification cancelled 2000 ms later on the main looper; on tab 0 only the badge
            // changes.
            if (!TextUtils.isEmpty(action) && action.equals("com.jalvera.lib.notification.action_fetal_msg_receive")) {
                if (tabLayout.getCurrentTab() == 1) {
                    localFragment.reload();
                } else if (tabLayout.getCurrentTab() == 2) {
                    clearMsgCount();
                    suggestFragment.refresh();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelNotification();
                        }
                    }, 2000);
                }
                updateMsgBadge();
            }
        }
    };

    private void registerMsgReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvera.lib.notification.action_fetal_msg_receive");
        // Registered on the application context, so it must be unregistered with that same context
        // in onDestroy.
        BaseApplication.getInstance().registerReceiver(msgReceiver, intentFilter);
    }

    private void unregisterMsgReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so onDestroy still completes.
        try {
            BaseApplication.getInstance().unregisterReceiver(msgReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void clearMsgCount() {
        PrefsUtils.putInt(getApplicationContext(), "key_fetal_msg_count" + UserInfoHelper.getUserId(context), 0);
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancel(5);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_care_main);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        bindViews();
        setupTabs();
        // Registered last because onReceive uses tabLayout and the fragments created in setupTabs.
        registerMsgReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }
}
