/*
 * Hosts a two-tab blood-pressure monitor screen. onCreate inflates the layout, tints the status
 * bar and starts a BPMonitorPresenterImpl, which supplies fragments and titles through setupTabs.
 * setupTabs treats the first fragment as the measuring tab and the second as the local-data tab.
 * Its click listener refuses to leave tab 0 while a measurement runs, and its select listener
 * retitles the screen and reloads local data. The presenter is started in initViews and destroyed
 * in onDestroy, so its lifetime matches the activity's.
 */
package com.jalvera.module.pressure.ui.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.BottomTabLayout;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.presenter.BPPresenter;
import com.jalvera.module.pressure.presenter.impl.BPMonitorPresenterImpl;
import com.jalvera.module.pressure.widgets.MonitorMainView;

import java.util.ArrayList;

public class BPMonitorMainActivity extends BaseActivity implements View.OnClickListener, MonitorMainView {

    private BPPresenter presenter;
    private BottomTabLayout tabLayout;

    private TitleView titleView;

    /**
     * Both fragment fields stay null until setupTabs receives at least two fragments; isMeasuring
     * and the tab-1 select handler rely on them being set.
     */
    private BPMonitorFragment monitorFragment;
    private BPMonitorLocalFragment localFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_bp_monitor_main);
        // 设置状态栏颜色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        // 标题栏
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.bp_monitor_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

        // The activity is passed for both constructor arguments; as the MonitorMainView it owns
        // setupTabs, the only place the tab bar is given its fragments.
        presenter = new BPMonitorPresenterImpl(this, this);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    /**
     * True only when the measuring tab is showing and its fragment reports an active measurement;
     * used to block switching to the local tab mid-measurement.
     */
    private boolean isMeasuring() {
        return tabLayout.getCurrentTab() == 0 && monitorFragment.isMeasuring();
    }

    @Override
    public void setupTabs(ArrayList<Fragment> fragments, final String[] titleString) {

        // With fewer than two fragments nothing is set up, since the casts below index 0 and 1;
        // the tab bar is then left without data.
        if (fragments == null || fragments.size() < 2) return;

        // Order matters: index 0 must be a BPMonitorFragment and index 1 a BPMonitorLocalFragment,
        // or these casts throw ClassCastException.
        monitorFragment = (BPMonitorFragment) fragments.get(0);
        localFragment = (BPMonitorLocalFragment) fragments.get(1);


        tabLayout.setTabData(titleString, BPMonitorMainActivity.this, R.id.fragment_change, fragments, true);
        // Tab clicks change tabs only through setCurrentTab here; a click on tab 1 while measuring
        // shows a toast and leaves tab 0 in place.
        tabLayout.setOnTabClickListener(new BottomTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                switch (position) {
                    case 0:
                        tabLayout.setCurrentTab(0);
                        break;
                    case 1:
                        if (isMeasuring()) {
                            ToastUtils.show(context.getString(R.string.tip_measure_stop_change_activity));
                        } else {
                            tabLayout.setCurrentTab(1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Selecting tab 1 calls loadData on the local fragment every time, so its content is
        // refreshed on each visit, not just the first.
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(getResources().getString(R.string.bp_monitor_title));
                        break;
                    case 1:
                        titleView.setTitle(context.getString(R.string.bp_monitor_local_title));
                        localFragment.loadData();
                        break;
                    default:
                        break;
                }
            }
        });
        // The screen always opens on the measuring tab.
        tabLayout.setCurrentTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of presenter.start() in initViews.
        presenter.destroy();
    }

}
