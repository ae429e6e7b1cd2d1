/*
 * Prepares the measurement screen's pages: the constructor resolves three titles from string
 * resources, and loadData creates the three page fragments through their newInstance factories and
 * passes both to a FragmentPagerListener view.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.callback.FragmentPagerListener;
import com.jalvera.module.pressure.ui.measure.single.chart.BDKPressureMeasureSingleChartFragment;
import com.jalvera.module.pressure.ui.measure.single.local.BDKPressureMeasureSingleLocalFragment;
import com.jalvera.module.pressure.ui.measure.single.measure.BDKPressureMeasureSingleMeasureHomeFragment;

import java.util.ArrayList;

public class MeasureTabPresenter implements BasePresenter<FragmentPagerListener> {
    private Context context = null;
    private FragmentPagerListener view = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public MeasureTabPresenter(Context context, FragmentPagerListener view) {
        this.context = context;
        // Index i of titles labels fragment i, so this order must follow the adds in loadData:
        // measure home, local, chart.
        titles = new String[3];
        titles[0] = this.context.getResources().getString(R.string.bp_main_measure);
        titles[1] = this.context.getResources().getString(R.string.bp_measure_local_title);
        titles[2] = this.context.getResources().getString(R.string.bp_measure_month_title);
        setView(view);
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setView(FragmentPagerListener view) {
        this.view = view;
    }

    /**
     * Fragments accumulate in the field across calls, so only a first call gives three fragments
     * for three titles; the view must still be attached, as detachView sets it to null.
     */
    @Override
    public void loadData() {
        fragments.add(BDKPressureMeasureSingleMeasureHomeFragment.newInstance());
        fragments.add(BDKPressureMeasureSingleLocalFragment.newInstance());
        fragments.add(BDKPressureMeasureSingleChartFragment.newInstance());
        view.onFragmentPagesReady(fragments, titles);
    }
}
