/*
 * Shows a two-tab blood pressure monitor screen: a live measuring page and a local records page.
 * The activity creates a MonitorTabPresenter, passing itself as both context and
 * FragmentStateListener, and asks it to load data. It then waits for onFragmentStatesReady to
 * deliver the two fragments and their titles before building the tabs. While the measuring
 * fragment reports a measurement in progress, the user cannot move to the local tab. The presenter
 * is detached when the activity is destroyed.
 */
package com.jalvera.module.pressure.ui.measure.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.mvp.presenter.impl.MonitorTabPresenter;
import com.jalvera.module.pressure.callback.FragmentStateListener;
import com.jalvera.module.pressure.ui.measure.monitor.local.BDKPressureMeasureMonitorLocalFragment;

import java.util.ArrayList;

public class BDKPressureMeasureMonitorActivity extends BaseActivity implements View.OnClickListener, FragmentStateListener {

    /**
     * Created in initViews and detached in onDestroy, so it is non-null for the activity's whole
     * visible life.
     */
    private BasePresenter presenter;

    private TitleView titleView;
    private BottomTabLayout tabLayout;
    /**
     * Both fragment fields stay null until onFragmentStatesReady receives at least two fragments.
     */
    private BDKPressureMeasureMonitorFragment measureFragment;
    private BDKPressureMeasureMonitorLocalFragment localFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bdk_pressure_measure_monitor_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(
                R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.pressure_measure_monitor_title);
        titleView.setTitle(activity.getString(R.string.bp_monitor_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

        presenter = new MonitorTabPresenter(this, this);
        presenter.loadData();

    }

    /**
     * Only the tab click listener calls this, and that listener is registered after
     * measureFragment is assigned, so the field is set by then. On the local tab it is false
     * without asking the fragment.
     */
    private boolean isMeasuring() {
        return tabLayout.getCurrentTab() == 0&& measureFragment.isMeasuring();
    }

    /**
     * The fragments must be at least two, in this order: the measuring fragment at index 0 and the
     * local fragment at index 1. Other types in those slots fail the casts. With a null or shorter
     * list the tabs are never set up.
     */
    @Override
    public void onFragmentStatesReady(ArrayList<Fragment> fragments, String[] titles) {
        if (null != fragments && fragments.size() >= 2) {
            measureFragment = (BDKPressureMeasureMonitorFragment) fragments.get(0);
            localFragment = (BDKPressureMeasureMonitorLocalFragment) fragments.get(1);
            tabLayout.setTabData(titles, this, R.id.fragment_change, fragments, true);
            // The click listener decides whether a switch is allowed. The select listener below
            // only reacts once a tab has actually changed.
            tabLayout.setOnTabClickListener(new BottomTabLayout.OnTabClickListener() {
                @Override
                public void onTabClick(int position) {
                    switch (position) {
                        case 0:
                            tabLayout.setCurrentTab(0);
                            break;
                        case 1:
                            // Leaving the measuring page mid-measurement is refused with a toast,
                            // and the current tab is left as it is.
                            if (!isMeasuring()) {
                                tabLayout.setCurrentTab(1);
                            } else {
                                ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
                            }
                            break;
                    }
                }
            });
            tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
                @Override
                public void onTabSelect(int position) {
                    switch (position) {
                        case 0:
                            titleView.setTitle(getResources().getString(R.string.bp_monitor_title));
                            break;
                        case 1:
                            titleView.setTitle(activity.getString(R.string.bp_monitor_local_title));
                            // The local list reloads every time its tab is selected, so records
                            // saved during measuring show up.
                            localFragment.refreshData();
                            break;
                        default:
                    }
                }
            });
            tabLayout.setCurrentTab(0);
        }

    }

    /**
     * Null-safe, so it returns false if called before initViews has found the tab layout.
     */
    public boolean isMeasurePageShowing() {
        return tabLayout != null && tabLayout.getCurrentTab() == 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }
}
