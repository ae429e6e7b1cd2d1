/*
 * Hosts the blood-pressure record screen, which has a title bar with a back button and a bottom
 * tab layout that swaps fragments into the fragment_change container. onCreate sets the layout and
 * status bar colour, then initViews wires the title, creates RecordTabPresenter and asks it to
 * load data. The fragments and tab titles arrive through the FragmentSyncListener callback
 * onFragmentSyncReady, which fills the tabs. The title back button and the hardware back key share
 * one rule. On the first tab, a BDKPressureRecordSingleFragment may first step back inside its own
 * page, and only otherwise does the activity finish.
 */
package com.jalvera.module.pressure.ui.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.mvp.presenter.impl.RecordTabPresenter;
import com.jalvera.module.pressure.callback.FragmentSyncListener;

import java.util.ArrayList;

/**
 * 血压记录界面
 *
 */
public class BDKPressureRecordActivity extends BaseActivity implements View.OnClickListener,
        FragmentSyncListener {
    /**
     * Tab fragments as delivered to onFragmentSyncReady; the back handling reads index 0.
     */
    private ArrayList<Fragment> fragments;
    private BottomTabLayout tabLayout;
    private TitleView titleView;
    private BasePresenter presenter;

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.pressure_record_title);
        titleView.setTitle(activity.getString(R.string.bp_record_single_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

        // The activity is passed twice to the presenter, and it implements FragmentSyncListener.
        presenter = new RecordTabPresenter(this, this);
        presenter.loadData();
    }

    @Override
    public void onFragmentSyncReady(final ArrayList<Fragment> fragments, final String[] titles) {
        this.fragments = fragments;
        tabLayout.setTabData(titles, this, R.id.fragment_change, fragments, false);

        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Only positions 0 and 1 change the title, so titles needs at least two entries
                // for tab 1; any other position keeps the current title.
                switch (position) {
                    case 0:
                        titleView.setTitle(titles[0]);
                        break;
                    case 1:
                        titleView.setTitle(titles[1]);
                        break;
                }
            }
        });
        // Opens on the first tab.
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            boolean handle = false;
            // The web fragment gets the first chance to go back within its own page. If
            // goBackIfPossible returns true the press was used there and the activity stays open.
            if (tabLayout.getCurrentTab() == 0 && fragments.get(0) instanceof BDKPressureRecordSingleFragment) {
                handle = ((BDKPressureRecordSingleFragment) fragments.get(0)).goBackIfPossible();
            }
            if (!handle) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_record_activity);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter created in initViews.
        presenter.detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean handle = false;
                if (tabLayout.getCurrentTab() == 0 && fragments.get(0) instanceof BDKPressureRecordSingleFragment) {
                    handle = ((BDKPressureRecordSingleFragment) fragments.get(0)).goBackIfPossible();
                }
                if (!handle) {
                    finish();
                }
                // Returning true consumes the back key so the default back behaviour does not also
                // run; every other key falls through to BaseActivity.
                bRet = true;
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }
}
