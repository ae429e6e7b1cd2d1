/*
 * Hosts the blood-pressure record screen. onCreate sets the layout and status bar colour, then
 * initViews starts a BPRecordPresenterImpl, which supplies the tab fragments and titles through
 * setupTabs. The title follows the selected tab. Both the title-bar back arrow and the hardware
 * back key first let a BPRecordSingleFragment in tab 0 step back through its web history, and
 * finish the activity only when it cannot. The presenter is destroyed with the activity.
 */
package com.jalvera.module.pressure.ui.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.BottomTabLayout;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.presenter.BPPresenter;
import com.jalvera.module.pressure.presenter.impl.BPRecordPresenterImpl;
import com.jalvera.module.pressure.widgets.RecordMainView;

import java.util.ArrayList;

public class BPRecordMainActivity extends BaseActivity implements View.OnClickListener, RecordMainView {

    private BPPresenter presenter;
    private BottomTabLayout tabLayout;
    private TitleView titleView;

    /**
     * Set in setupTabs; onClick and onKeyDown read index 0 of it, so they depend on setupTabs
     * having run.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_bp_record_main);
        // 设置状态栏颜色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        // 标题栏
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.bp_record_single_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        // 底部导航栏
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

        presenter = new BPRecordPresenterImpl(this, this);
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            // If tab 0 is showing and its BPRecordSingleFragment went back a page, the activity
            // stays open; otherwise it finishes. For example, after following two links inside the
            // page, two presses step back through them and a third closes the screen.
            if (tabLayout.getCurrentTab() == 0
                    && fragments.get(0) instanceof BPRecordSingleFragment
                    && ((BPRecordSingleFragment) fragments.get(0)).goBackIfPossible()) {
                // nothing to do...
            } else {
                finish();
            }
        }
    }

    @Override
    public void setupTabs(ArrayList<Fragment> fragments, final String[] titles) {
        this.fragments = fragments;
        // 底部导航栏
        tabLayout.setTabData(titles, BPRecordMainActivity.this, R.id.fragment_change, fragments, false);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        // Titles come straight from the presenter's array, so it needs at least
                        // two entries once tab 1 is selected.
                        titleView.setTitle(titles[0]);
                        break;
                    case 1:
                        titleView.setTitle(titles[1]);
                        break;
                    default:
                        break;
                }
            }
        });
        // The screen always opens on tab 0.
        tabLayout.setCurrentTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Mirrors onClick so the hardware back key behaves like the title-bar arrow.
            if (tabLayout.getCurrentTab() == 0
                    && fragments.get(0) instanceof BPRecordSingleFragment
                    && ((BPRecordSingleFragment) fragments.get(0)).goBackIfPossible()) {
                // nothing to do...
            } else {
                finish();
            }
            // The back key is always consumed, so the framework's default back handling never
            // runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
