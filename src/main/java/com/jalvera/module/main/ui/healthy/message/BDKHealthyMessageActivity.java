/*
 * Hosts two message pages, notices and tips, in a ViewPager with fixed tabs and one shared
 * progress bar. onCreate builds the views and fragments, then binds each fragment's progress
 * listener to that bar. Selecting a tab reloads its page. The back arrow and the hardware back key
 * share handleBack, which closes the activity only when the visible page cannot step back itself.
 */
package com.jalvera.module.main.ui.healthy.message;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.ProgressBarController;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.TabPagerFragmentAdapter;
import com.jalvera.module.main.data.listener.ProgressListener;
import com.jalvera.module.main.ui.healthy.message.notice.BDKHealthyMessageNoticeFragment;
import com.jalvera.module.main.ui.healthy.message.tip.BDKHealthyMessageTipFragment;

import java.util.ArrayList;
import java.util.List;

public class BDKHealthyMessageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The bar is shared by both pages and stays null until initViews creates it, hence the checks
     * in changeProgress and showProgress.
     */
    private ProgressBarController progressHelper = null;

    private TitleView titleView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Position 0 holds the notice fragment and position 1 the tip fragment; the tab listener and
     * handleBack depend on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerFragmentAdapter pagerAdapter;

    private BDKHealthyMessageNoticeFragment noticeFragment;
    private BDKHealthyMessageTipFragment tipFragment;

    private void changeProgress(int newProgress) {
        if (progressHelper != null) {
            progressHelper.setProgress(newProgress);
        }
    }

    /**
     * Both fragments report to the same bar: a load start calls showProgress, and each progress
     * value goes to changeProgress.
     */
    private void bindProgressListeners() {
        if (noticeFragment != null) {
            noticeFragment.setProgressListener(new ProgressListener() {
                @Override
                public void setProgressChange(int newProgress) {
                    changeProgress(newProgress);
                }

                @Override
                public void setProgressStart() {
                    showProgress();
                }
            });
        }
        if (tipFragment != null) {
            tipFragment.setProgressListener(new ProgressListener() {
                @Override
                public void setProgressChange(int newProgress) {
                    changeProgress(newProgress);
                }

                @Override
                public void setProgressStart() {
                    showProgress();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_message);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        // This call must follow initViews, which creates the two fragments; before that, both
        // fields are null and no listener would be attached.
        bindProgressListeners();
    }


    private void initViews() {
        titleView = (TitleView) findViewById(R.id.healthy_message_title);
        titleView.setTitle(activity.getString(R.string.healthy_message_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        tabLayout = (TabLayout) findViewById(R.id.healthy_message_tab);
        viewPager = (ViewPager) findViewById(R.id.healthy_message_vp);

        progressHelper = new ProgressBarController((ProgressBar) findViewById(R.id.help_message_pb));

        // Titles are paired by index with fragments, so notice must stay first and tip second in
        // both lists.
        List<String> title = new ArrayList<>();

        title.add(activity.getString(R.string.healthy_message_notice));
        title.add(activity.getString(R.string.healthy_message_tip));

        // Clearing before adding ensures the adapter sees exactly two fragments to match the two
        // titles.
        fragments.clear();
        noticeFragment = new BDKHealthyMessageNoticeFragment();
        tipFragment = new BDKHealthyMessageTipFragment();
        fragments.add(noticeFragment);
        fragments.add(tipFragment);
        pagerAdapter = new TabPagerFragmentAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(pagerAdapter);


        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy the other page.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pagerAdapter.notifyDataSetChanged();//更新viewpage的数据

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tabView) {
                // Newly selecting position 0 reloads the notices page and position 1 the tips
                // page; reselecting or leaving a tab does nothing.
                switch (tabView.getPosition()) {
                    case 0:
                        if (noticeFragment != null) {
                            noticeFragment.reload();
                        }
                        break;
                    case 1:
                        if (tipFragment != null) {
                            tipFragment.reload();
                        }
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabView) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabView) {

            }
        });
    }

    private void showProgress() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back arrow is acted on here.
        if (v.getId() == R.id.left_imgBtn) {
            handleBack();
            return;
        }
    }

    /**
     * Only the fragment under the selected tab is asked to go back, and true means it consumed the
     * press. Otherwise the activity finishes, including when no tab is selected (position -1); for
     * example, on the tips tab, a false result from the tip fragment leads to finish.
     */
    private void handleBack() {
        boolean isHandle = false;
        if (tabLayout.getSelectedTabPosition() == 0 && fragments.get(0) instanceof BDKHealthyMessageNoticeFragment) {
            isHandle = ((BDKHealthyMessageNoticeFragment) fragments.get(0)).goBackIfPossible();
        }

        if (!isHandle) {
            if (tabLayout.getSelectedTabPosition() == 1 && fragments.get(1) instanceof BDKHealthyMessageTipFragment) {
                isHandle = ((BDKHealthyMessageTipFragment) fragments.get(1)).goBackIfPossible();
            }
        }
        if (!isHandle) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here lets handleBack alone decide whether a page steps back or
        // the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            //不要再次返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
