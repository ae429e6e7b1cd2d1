/*
 * Hosts two web-page tabs of sugar readings, before and after meals, under one title bar and a
 * bottom tab bar. onCreate sets the layout and status bar, then initViews finds the title and tab
 * views that initTabs and tryFinish rely on, so it must run first. The tab listener keeps the
 * title in step with the selected tab. Both the title's back button and the hardware back key go
 * through tryFinish, which lets the visible tab's page step back before the activity closes.
 */
package com.jalvera.module.sugar.ui.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.sugar.R;

import java.util.ArrayList;

public class BDKSugarDataActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;

    private String[] tabTitles;
    /**
     * Fragment order must match tabTitles: index 0 is the before-meal page and index 1 the
     * after-meal page. tryFinish looks the fragments up by these same indexes.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_sugar_data_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        initTabs();
    }

    private void initViews() {
        titleView = findViewById(R.id.titleView);
        // Matches the title the listener gives tab 0, which initTabs selects at the end.
        titleView.setTitle(getResources().getString(R.string.bs_meal_before));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        tabLayout = findViewById(R.id.tab_layout);
    }

    private void initTabs() {
        tabTitles = new String[]{
                activity.getResources().getString(R.string.bs_meal_before),
                activity.getResources().getString(R.string.bs_meal_after)};

        // Emptying the list first means a second call does not leave four fragments behind two
        // titles.
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        fragments.add(new BDKSugarDataBeforeFragment());
        fragments.add(new BDKSugarDataAfterFragment());

        tabLayout.setTabData(tabTitles, this, R.id.sugar_data_fl, fragments, false);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(activity
                                .getResources()
                                .getString(R.string.bs_meal_before));
                        break;
                    case 1:
                        titleView.setTitle(activity
                                .getResources()
                                .getString(R.string.bs_meal_after));
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts on the before-meal tab, which matches the title already set in initViews.
        tabLayout.setCurrentTab(0);
    }

    /**
     * Lets the web page of the current tab go back first; finishes only if it can't.
     */
    private void tryFinish() {
        // The instanceof checks guard the casts. If the current tab is neither 0 nor 1, or its
        // page can't go back, control falls through to finish().
        if (tabLayout.getCurrentTab() == 0
                && fragments.get(0) instanceof BDKSugarDataBeforeFragment) {
            boolean goBack = ((BDKSugarDataBeforeFragment) fragments.get(0)).goBackIfPossible();
            if (goBack) {
                return;
            }
        }

        if (tabLayout.getCurrentTab() == 1
                && fragments.get(1) instanceof BDKSugarDataAfterFragment) {
            boolean goBack = ((BDKSugarDataAfterFragment) fragments.get(1)).goBackIfPossible();
            if (goBack) {
                return;
            }
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            tryFinish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryFinish();
            // Returning true consumes the back key in every case, so the default back handling
            // never runs and only tryFinish can close the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
