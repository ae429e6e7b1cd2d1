/*
 * Bridges MonthChartPresenter to a ChartDataListener view by acting as the chart presenter's
 * ChartDataSink and forwarding each summary and series call while a view is attached. setView
 * builds a fresh chart presenter bound to this object, and detachView stops it and drops it.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;

import com.jalvera.module.pressure.mvp.model.MonthChartPresenter;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.mvp.presenter.ChartDataSink;
import com.jalvera.module.pressure.callback.ChartDataListener;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class MonthChartPagePresenter implements ChartDataSink, BasePresenter<ChartDataListener> {
    private Context context;
    private ChartDataListener view = null;
    private MonthChartPresenter chartPresenter;

    public MonthChartPagePresenter(Context context, ChartDataListener view) {
        this.context = context;
        // context must be assigned first, because setView uses it to build the chart presenter.
        setView(view);
    }

    @Override
    public void detachView() {
        // Expects a chart presenter from a setView since the last detach; afterwards the view
        // check in loadData keeps the null chart presenter from being started.
        view = null;
        chartPresenter.stop();
        chartPresenter = null;
    }

    public void setView(ChartDataListener view) {
        this.view = view;
        chartPresenter = new MonthChartPresenter(context, this);
    }

    @Override
    public void loadData() {
        if (view != null)
            chartPresenter.start();
    }

    @Override
    public void setSummary(String... strings) {
        if (view != null)
            view.onStringsReady(strings);
    }

    @Override
    public void setSingleChartData(float xMin, float xMax, ArrayList<Entry> entries) {
        if (view != null)
            view.onEntriesReady(xMin, xMax, entries);
    }

    @Override
    public void setDoubleChartData(float xMin, float xMax, ArrayList<Entry> sEntries, ArrayList<Entry> dEntries) {
        if (view != null)
            view.onDualEntriesReady(xMin, xMax, sEntries, dEntries);
    }
}
