/*
 * Hosts a three-tab fetal care screen (measurement, locally stored records and suggestions) and
 * keeps a dot on the suggestion tab in step with a per-user message count stored in preferences.
 * initTabs builds the fragments and both tab listeners, then picks the start tab from the intent;
 * onNewIntent repeats that pick for a reused activity. A receiver registered on the application
 * context in onCreate and removed in onDestroy reacts to fetal message broadcasts by refreshing
 * whichever tab is showing. Leaving tab 0 is refused while the measure fragment is scanning.
 */
package com.jalvera.module.fetal.ui.care;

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
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.push.PushNotificationManager;
import com.jalvera.module.fetal.ui.care.local.BDKFetalCareLocalFragment;
import com.jalvera.module.fetal.ui.care.measure.BDKFetalCareMeasureFragment;
import com.jalvera.module.fetal.ui.care.suggest.BDKFetalCareSuggestFragment;

import java.util.ArrayList;

public class BDKFetalCareActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private BottomTabLayout tabLayout;
    /**
     * Holds the three fragments in tab order (0 measure, 1 local, 2 suggest); the order matters
     * because BottomTabLayout gets this list and both listeners switch on the same positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private BDKFetalCareMeasureFragment measureFragment;
    private BDKFetalCareLocalFragment localFragment;
    private BDKFetalCareSuggestFragment suggestFragment;

    /**
     * Registered on the application context rather than on the activity, so it outlives the view
     * and must be removed in onDestroy; it acts only on the fetal message action and ignores any
     * other intent.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.jalvera.lib.notification.action_fetal_msg_receive")) {
                    // Tab 1 just reloads its records. On tab 2 the new message counts as read at
                    // once, so the stored count is zeroed before the badge update below, which
                    // then hides the dot. On tab 0 only the badge changes.
                    if (tabLayout.getCurrentTab() == 1) {
                        localFragment.loadLocalData();
                    } else if (tabLayout.getCurrentTab() == 2) {
                        clearMsgCount();
                        suggestFragment.refresh();
                        // Notifications are cancelled 2000 ms later on the main looper, while the
                        // badge update below runs right away without waiting for it.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushNotificationManager.getInstance().cancelNotifications(activity);
                            }
                        }, 2000);
                    }
                    updateMsgBadge();
                }
            }
        }
    };

    private void bindViews() {
        titleView = (TitleView) findViewById(R.id.fetal_care_title);
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

    }

    private void initTabs() {
        titleView.setTitle(getResources().getString(R.string.tx_care_measure_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        // The titles sit in a final array so the select listener can reuse them by position for
        // the title bar.
        final String[] tabTitles = new String[]{
                activity.getString(R.string.tx_care_measure_title),
                activity.getString(R.string.tx_care_local_title),
                activity.getString(R.string.tx_care_suggestion_title)
        };

        measureFragment = BDKFetalCareMeasureFragment.newInstance();
        localFragment = BDKFetalCareLocalFragment.newInstance();
        suggestFragment = BDKFetalCareSuggestFragment.newInstance();

        fragments.add(measureFragment);
        fragments.add(localFragment);
        fragments.add(suggestFragment);

        tabLayout.setTabData(tabTitles, this, R.id.fragment_change, fragments, true);
        // Decides whether a switch is allowed. Tab 0 is always reachable and also refreshes the
        // service count. Tabs 1 and 2 are refused with a toast while the measure tab is scanning.
        tabLayout.setOnTabClickListener(new BottomTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                switch (position){
                    case 0:
                        tabLayout.setCurrentTab(0);
                        if (measureFragment != null) {
                            measureFragment.refreshServiceCount();
                        }
                        break;
                    case 1:
                        if (isMeasuring()) {
                            ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
                        }else {
                            tabLayout.setCurrentTab(1);
                        }
                        break;
                    case 2:
                        if (isMeasuring()) {
                            ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
                        }else {
                            tabLayout.setCurrentTab(2);
                        }
                        break;
                }

            }
        });

        // Keeps the title in step and refreshes the newly shown tab. Selecting tab 2 marks
        // messages as read by zeroing the count and cancels notifications immediately.
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0 :
                        titleView.setTitle(tabTitles[position]);
                        updateMsgBadge();
                        break;
                    case 1 :
                        titleView.setTitle(tabTitles[position]);
                        localFragment.loadLocalData();
                        updateMsgBadge();
                        break;
                    case 2 :
                        titleView.setTitle(tabTitles[position]);
                        suggestFragment.refresh();
                        clearMsgCount();
                        updateMsgBadge();
                        PushNotificationManager.getInstance().cancelNotifications(activity);

                        break;
                }
            }
        });


        // Runs last, once all three fragments and both listeners exist, so the start tab is
        // applied to fully built tabs.
        applyIntentTab();
    }

    /**
     * A true "getAnalysis" extra opens tab 2; false or missing opens tab 0. It reads getIntent(),
     * so onNewIntent must call setIntent first.
     */
    private void applyIntentTab() {
        Intent intent = getIntent();
        boolean gotoAnalysis = intent.getBooleanExtra("getAnalysis", false);

        if (gotoAnalysis) {
            tabLayout.setCurrentTab(2);
        }else {
            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * True only while tab 0 is showing and the measure fragment reports scanning. From tabs 1 or 2
     * it is always false, so switching between those two is never blocked.
     */
    private boolean isMeasuring() {
        if(tabLayout.getCurrentTab() == 0) {
            return measureFragment.isScanning();
        }else {
            return false;
        }
    }

    private void updateMsgBadge() {
            // The user id is appended to the key, so each user has a separate count. Any value
            // above zero shows the dot on tab 2; zero or below hides it.
            int msgCount = PrefsUtil.getIntOrMinusOne(getApplicationContext(), "key_fetal_msg_count" + FetalRouterApi.getUserId(activity));
            if (msgCount > 0) {
                tabLayout.showDot(2);
            } else {
                tabLayout.hideDot(2);
            }
    }

    private void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvera.lib.notification.action_fetal_msg_receive");
        BaseApplication.getContext().registerReceiver(msgReceiver, filter);
    }

    private void unregisterMsgReceiver() {
        // IllegalArgumentException is caught so that onDestroy does not crash when the receiver is
        // not registered.
        try {
            BaseApplication.getContext().unregisterReceiver(msgReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void clearMsgCount() {
        // Writes 0 under the same per-user key that updateMsgBadge reads, so the next badge update
        // hides the dot.
        PrefsUtil.putInt(getApplicationContext(), "key_fetal_msg_count" + FetalRouterApi.getUserId(activity), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        bindViews();

        initTabs();
        // Registered after initTabs, so a broadcast never finds tabLayout or the fragments still
        // null.
        registerMsgReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so applyIntentTab sees the new extra instead of the one that
        // first launched the activity.
        setIntent(intent);
        applyIntentTab();
    }
}
