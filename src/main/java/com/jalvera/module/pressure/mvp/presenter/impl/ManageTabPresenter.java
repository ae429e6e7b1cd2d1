/*
 * Prepares the management screen's tabs: the constructor resolves three titles from string
 * resources, and loadData creates the matching fragments and then hands both to a
 * FragmentTabListener view.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.callback.FragmentTabListener;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageControlFragment;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageRemindFragment;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageUrgentFragment;

import java.util.ArrayList;

public class ManageTabPresenter implements BasePresenter<FragmentTabListener> {
    private Context context = null;
    private FragmentTabListener view = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public ManageTabPresenter(Context context, FragmentTabListener view) {
        this.context = context;
        // Titles pair with fragments by index, so this order must match the order of the adds in
        // loadData.
        titles = new String[3];
        titles[0] = this.context.getResources().getString(R.string.bp_manage_control_title);
        titles[1] = this.context.getResources().getString(R.string.bp_manage_emergency_title);
        titles[2] = this.context.getResources().getString(R.string.bp_manage_remind_title);
        setView(view);
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setView(FragmentTabListener view) {
        this.view = view;
    }

    /**
     * The fragment list is a field that is only appended to, so titles and fragments line up one
     * to one only after the first call; a view must be attached.
     */
    @Override
    public void loadData() {
        fragments.add(new BDKPressureManageControlFragment());
        fragments.add(new BDKPressureManageUrgentFragment());
        fragments.add(new BDKPressureManageRemindFragment());
        view.onFragmentTabsReady(fragments, titles);
    }
}
