/*
 * Hosts four web-view help pages in a ViewPager with fixed tabs, and all four share one progress
 * bar. onCreate builds the views and fragments first, then gives each fragment a listener that
 * drives that bar. Picking a tab asks the matching fragment to reload. The back arrow and the
 * hardware back key both go to handleBack, which first lets the visible fragment step back and
 * closes the activity only when the fragment declines.
 */
package com.jalvera.module.main.ui.healthy.help.text;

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

import java.util.ArrayList;
import java.util.List;

public class BDKHealthyHelpTextActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One bar is shared by all four pages; it stays null until initViews runs, which is why
     * changeProgress and showProgress check for null.
     */
    private ProgressBarController progressHelper = null;

    private TitleView titleView;


    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab positions 0 to 3 in the tab listener and in handleBack rely on this order: ECG,
     * pressure, oxygen, sugar.
     */
    private List<Fragment> fragments;
    private TabPagerFragmentAdapter pagerAdapter;
    private List<String> titles = new ArrayList<>();


    /**
     * These are kept as typed fields as well as in the list, so the tab and progress code can call
     * reload and setProgressListener without casts.
     */
    private BDKHealthyHelpTextEcgFragment ecgFragment = null;
    private BDKHealthyHelpTextPressureFragment pressureFragment = null;
    private BDKHealthyHelpTextOxygenFragment oxygenFragment = null;
    private BDKHealthyHelpTextSugarFragment sugarFragment = null;

    private void changeProgress(int newProgress) {
        if (progressHelper != null) {
            progressHelper.setProgress(newProgress);
        }
    }

    /**
     * Gives each fragment a listener that sends load starts to showProgress and progress values to
     * changeProgress; every page drives the same bar, so whichever page reports last sets what is
     * shown.
     */
    private void bindProgressListeners() {
        if (ecgFragment != null) {
            ecgFragment.setProgressListener(new ProgressListener() {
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
        if (pressureFragment != null) {
            pressureFragment.setProgressListener(new ProgressListener() {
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
        if (oxygenFragment != null) {
            oxygenFragment.setProgressListener(new ProgressListener() {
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
        if (sugarFragment != null) {
            sugarFragment.setProgressListener(new ProgressListener() {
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
        setContentView(R.layout.bdk_healthy_help_text);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Order matters: the fragments are created inside initViews, so calling
        // bindProgressListeners earlier would find every field null and bind nothing.
        initViews();
        bindProgressListeners();
    }


    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(activity.getString(R.string.healthy_help_text_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        progressHelper = new ProgressBarController((ProgressBar) findViewById(R.id.help_text_pb));

        tabLayout = (TabLayout) findViewById(R.id.help_word_tab);
        viewPager = (ViewPager) findViewById(R.id.help_word_vp);


        ecgFragment = new BDKHealthyHelpTextEcgFragment();
        pressureFragment = new BDKHealthyHelpTextPressureFragment();
        oxygenFragment = new BDKHealthyHelpTextOxygenFragment();
        sugarFragment = new BDKHealthyHelpTextSugarFragment();


        fragments = new ArrayList<>();
        fragments.add(ecgFragment);
        fragments.add(pressureFragment);
        fragments.add(oxygenFragment);
        fragments.add(sugarFragment);

        // Clearing first keeps exactly four titles, paired by index with the four fragments the
        // adapter receives.
        titles.clear();
        titles.add(activity.getString(R.string.healthy_help_text_ecg));
        titles.add(activity.getString(R.string.healthy_help_text_pressure));
        titles.add(activity.getString(R.string.healthy_help_text_oxygen));
        titles.add(activity.getString(R.string.healthy_help_text_sugar));

        pagerAdapter = new TabPagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // A limit equal to the page count (4) keeps every page's fragment alive, not only the
        // neighbours of the current page, so a page is not rebuilt when its tab is left.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pagerAdapter.notifyDataSetChanged();


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tabView) {
                tabView.getPosition();
                // Each newly selected tab reloads its page; for example, tapping the third tab
                // (position 2) calls reload on the oxygen fragment, while reselecting the current
                // tab does nothing.
                switch (tabView.getPosition()) {
                    case 0:
                        if (ecgFragment != null) {
                            ecgFragment.reload();
                        }
                        break;
                    case 1:
                        if (pressureFragment != null) {
                            pressureFragment.reload();
                        }
                        break;
                    case 2:
                        if (oxygenFragment != null) {
                            oxygenFragment.reload();
                        }
                        break;
                    case 3:
                        if (sugarFragment != null) {
                            sugarFragment.reload();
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

    /**
     * Called from every fragment's setProgressStart to start showing the shared bar.
     */
    private void showProgress() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back arrow is handled; any other click falls through with no
        // effect.
        if (v.getId() == R.id.left_imgBtn) {
            handleBack();
            return;
        }
    }

    /**
     * Only the fragment under the selected tab is asked to go back, and a true result means it
     * consumed the press, so the activity stays open. If it returns false, or no tab is selected
     * (position -1 matches none of the checks), the activity finishes. For example, with tab 1
     * selected, the pressure fragment is asked, and the later checks fail on position.
     */
    private void handleBack() {
        boolean isHandle = false;
        if (tabLayout.getSelectedTabPosition() == 0 && fragments.get(0) instanceof BDKHealthyHelpTextEcgFragment) {
            isHandle = ((BDKHealthyHelpTextEcgFragment) fragments.get(0)).goBackIfPossible();
        }

        if (!isHandle) {
            if (tabLayout.getSelectedTabPosition() == 1 && fragments.get(1) instanceof BDKHealthyHelpTextPressureFragment) {
                isHandle = ((BDKHealthyHelpTextPressureFragment) fragments.get(1)).goBackIfPossible();
            }
        }

        if (!isHandle) {
            if (tabLayout.getSelectedTabPosition() == 2 && fragments.get(2) instanceof BDKHealthyHelpTextOxygenFragment) {
                isHandle = ((BDKHealthyHelpTextOxygenFragment) fragments.get(2)).goBackIfPossible();
            }
        }
        if (!isHandle) {
            if (tabLayout.getSelectedTabPosition() == 3 && fragments.get(3) instanceof BDKHealthyHelpTextSugarFragment) {
                isHandle = ((BDKHealthyHelpTextSugarFragment) fragments.get(3)).goBackIfPossible();
            }
        }
        if (!isHandle) {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after handleBack stops the default back handling from finishing the
        // activity when a fragment has already consumed the press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            //不要再次返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
