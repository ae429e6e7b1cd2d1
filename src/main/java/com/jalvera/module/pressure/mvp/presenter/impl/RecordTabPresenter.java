/*
 * Prepares the record screen's two tabs, single and month: titles are resolved once in the
 * constructor, and loadData creates the fragments and passes both to a FragmentSyncListener view.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.callback.FragmentSyncListener;
import com.jalvera.module.pressure.ui.record.BDKPressureRecordMonthFragment;
import com.jalvera.module.pressure.ui.record.BDKPressureRecordSingleFragment;

import java.util.ArrayList;

public class RecordTabPresenter implements BasePresenter<FragmentSyncListener> {
    private Context context = null;
    private FragmentSyncListener view = null;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public RecordTabPresenter(Context context, FragmentSyncListener view) {
        this.context = context;
        // Titles and fragments pair by index, so both lists keep the single-then-month order.
        titles = new String[2];
        titles[0] = this.context.getResources().getString(R.string.bp_record_single_title);
        titles[1] = this.context.getResources().getString(R.string.bp_record_month_title);
        setView(view);
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setView(FragmentSyncListener view) {
        this.view = view;
    }

    /**
     * The list is kept across calls and only grows, and the view must be attached, since
     * detachView nulls it.
     */
    @Override
    public void loadData() {
        fragments.add(new BDKPressureRecordSingleFragment());
        fragments.add(new BDKPressureRecordMonthFragment());
        view.onFragmentSyncReady(fragments, titles);
    }
}
