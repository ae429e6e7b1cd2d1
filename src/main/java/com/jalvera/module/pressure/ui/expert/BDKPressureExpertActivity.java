/*
 * Hosts two web fragments, expert information and diagnosis records, in a BottomTabLayout and
 * keeps the title text in step with the selected tab. Back, from either the title's left button or
 * the hardware key, first goes to the current tab's fragment. The activity finishes only when that
 * fragment does not consume it.
 */
package com.jalvera.module.pressure.ui.expert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;

import java.util.ArrayList;

/**
 * 专家诊疗
 */
public class BDKPressureExpertActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;
    /**
     * Filled once in setupTabs; indexes 0 and 1 must match the tab titles and the cases in the
     * select listener.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private String[] tabTitles;

    private void initViews() {
        titleView = ((TitleView) findViewById(R.id.pressure_expert_title));
        titleView.setTitle(activity.getString(R.string.bp_expert_information_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);
    }

    private void setupTabs() {
        tabTitles = new String[]{
                activity.getString(R.string.bp_expert_information_title),
                activity.getString(R.string.bp_expert_diagnosis_title)};
        fragments.add(new BDKPressureExpertInfoFragment());
        fragments.add(new BDKPressureExpertDiagnosisFragment());
        // Titles, fragments and the container id are passed together, and their shared order
        // decides which tab shows which fragment.
        tabLayout.setTabData(tabTitles, this, R.id.pressure_manage_fl, fragments, false);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(activity.getString(R.string.bp_expert_information_title));
                        break;
                    case 1:
                        titleView.setTitle(activity.getString(R.string.bp_expert_diagnosis_title));
                        break;
                }
            }
        });
        tabLayout.setCurrentTab(0);
    }

    private void handleBack() {
        // Each check tests the tab index and the fragment type before casting. A true result from
        // goBackIfPossible means the fragment consumed the back press, so the activity stays open.
        if (tabLayout.getCurrentTab() == 0 && fragments.get(0) instanceof BDKPressureExpertInfoFragment) {
            if (((BDKPressureExpertInfoFragment) fragments.get(0)).goBackIfPossible())
                return;
        }
        if (tabLayout.getCurrentTab() == 1 && fragments.get(1) instanceof BDKPressureExpertDiagnosisFragment) {
            if (((BDKPressureExpertDiagnosisFragment) fragments.get(1)).goBackIfPossible())
                return;
        }
        // Reached only when no tab's fragment consumed the press.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            handleBack();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_expert_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        // setupTabs uses tabLayout and titleView, so initViews must run first.
        setupTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true skips the default back handling, which would otherwise finish the
        // activity even after a fragment had consumed the press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
