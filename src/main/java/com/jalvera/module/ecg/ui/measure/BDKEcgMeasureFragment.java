/*
 * Hosts the monitor child fragment in the layout container and listens to its callbacks. When a
 * result for request code 100 comes back, it closes the hosting activity. The child is created in
 * onCreateView, so it is null until the view is first built, and isMeasuring reports false until
 * then.
 */
package com.jalvera.module.ecg.ui.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.ui.measure.measure.BDKEcgMeasureMonitorFragment;

/**
 * 测量页面的父fragment：装载夜间监测fragment，设备正在监测时接收其数据，结果页面（请求码100）返回后关闭测量页面
 */
public class BDKEcgMeasureFragment extends BaseFragment implements BDKEcgMeasureMonitorFragment.MonitorListener {
    private BDKEcgMeasureMonitorFragment monitorFragment;

    /**
     * 正在扫描或接收数据
     */
    public boolean isMeasuring() {
        return monitorFragment != null && monitorFragment.isActive();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onSeriesReady(String series, int type) {
    }

    @Override
    public void onMonitorChanged(boolean isMonitor) {
        if (isMonitor) {
            // Only a switch into monitoring triggers an action; a switch out of monitoring calls
            // nothing here.
            monitorFragment.startReceiving();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_ecg_measure_fragment, container, false);
        // A new child is created and replaced into the container each time the view is built. Its
        // listener is set before the transaction is committed, so the child already has it when it
        // is attached.
        monitorFragment = new BDKEcgMeasureMonitorFragment();
        monitorFragment.setListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.ecg_measure_monitor_fl, monitorFragment).commit();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any result code closes the activity; only the request code is checked.
            activity.finish();
        }
    }
}
