package com.jalvera.module.fetal.ui.care.measure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvera.lib.common.base.BaseFragment;

/**
 * Placeholder of the care host's measure tab until the measuring issue brings the real one: an
 * empty tab with the members the host calls.
 */
public class BDKFetalCareMeasureFragment extends BaseFragment {

    public static BDKFetalCareMeasureFragment newInstance() {
        return new BDKFetalCareMeasureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void refreshServiceCount() {
    }

    public boolean isScanning() {
        return false;
    }
}
