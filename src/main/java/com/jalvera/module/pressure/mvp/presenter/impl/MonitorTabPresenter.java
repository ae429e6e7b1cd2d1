/*
 * Prepares the monitor screen's two tabs: titles come from string resources in the constructor,
 * and loadData builds both fragments and passes them with the titles to a FragmentStateListener
 * view.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.callback.FragmentStateListener;
import com.jalvera.module.pressure.ui.measure.monitor.BDKPressureMeasureMonitorFragment;
import com.jalvera.module.pressure.ui.measure.monitor.local.BDKPressureMeasureMonitorLocalFragment;

import java.util.ArrayList;

public class MonitorTabPresenter implements BasePresenter<FragmentStateListener> {
    private Context context = null;
    private FragmentStateListener view = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public MonitorTabPresenter(Context context, FragmentStateListener view) {
        this.context = context;
        // Title order must match the fragment order in loadData: monitor first, local second.
        titles = new String[2];
        titles[0] = this.context.getResources().getString(R.string.bp_monitor_title);
        titles[1] = this.context.getResources().getString(R.string.bp_monitor_local_title);
        setView(view);
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setView(FragmentStateListener view) {
        this.view = view;
    }

    /**
     * Each call appends to the same field list, so repeat calls leave more fragments than titles;
     * this also requires an attached view.
     */
    @Override
    public void loadData() {
        fragments.add(BDKPressureMeasureMonitorFragment.newInstance());
        fragments.add(BDKPressureMeasureMonitorLocalFragment.newInstance());
        view.onFragmentStatesReady(fragments, titles);
    }
}
