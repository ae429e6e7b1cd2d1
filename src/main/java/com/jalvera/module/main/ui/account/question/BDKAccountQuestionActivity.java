/*
 * Hosts two web-view fragments under a bottom tab bar and keeps the title text in step with the
 * selected tab. onCreate must call initViews before initTabs, because initTabs uses the titleView
 * and tabLayout that initViews looks up. The fragments list and the tabTitles array share
 * positions with the tabs: index 0 is the write fragment and index 1 is the history fragment. The
 * title-bar back button and the hardware back key both go through handleBack. It lets the visible
 * fragment go back first and finishes the activity only when that fragment does not.
 */
package com.jalvera.module.main.ui.account.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;

import java.util.ArrayList;

/**
 * 主页-个人中心-问诊记录
 * Activity
 */
public class BDKAccountQuestionActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;

    // Data
    private String[] tabTitles;
    /**
     * Filled once in initTabs. handleBack and the tab positions index this list directly, so the
     * order of the adds matters.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = findViewById(R.id.account_question_title);
        // Starts with the same string as tabTitles[0], so the title matches the default tab before
        // any selection callback fires.
        titleView.setTitle(activity.getString(R.string.user_question_write));
        // onClick sends clicks from views with id left_imgBtn to handleBack.
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        tabLayout = findViewById(R.id.account_question_tab);
    }

    /**
     * 初始化Tab
     */
    private void initTabs() {
        // text
        tabTitles = new String[2];
        tabTitles[0] = activity.getString(R.string.user_question_write);
        tabTitles[1] = activity.getString(R.string.user_question_history);

        // fragment
        fragments.add(new BDKAccountQuestionWriteFragment());
        // Must be added in the same order as tabTitles, so that tab position, title and fragment
        // all refer to the same entry.
        fragments.add(new BDKAccountQuestionHistoryFragment());

        // set tab
        tabLayout.setTabData(tabTitles, this, R.id.account_question_fl, fragments, false);
        // The listener only changes the title. A position other than 0 or 1 leaves the title as it
        // was.
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        titleView.setTitle(tabTitles[0]);
                        break;
                    case 1:
                        titleView.setTitle(tabTitles[1]);
                        break;
                }
            }
        });

        // 设置默认显示为问诊Tab
        tabLayout.setCurrentTab(0);
    }

    /**
     * 处理返回标题栏
     */
    private void handleBack() {
        // The instanceof check guards the cast. When goBackIfPossible returns true, the method
        // returns without finishing.
        if(tabLayout.getCurrentTab() == 0 && fragments.get(0) instanceof BDKAccountQuestionWriteFragment) {
            // 问诊WebView可以返回，则后退，否则退出当前页面
            boolean canBack = ((BDKAccountQuestionWriteFragment) fragments.get(0)).goBackIfPossible();
            if(canBack) {
                return;
            }
        }
        if(tabLayout.getCurrentTab() == 1 && fragments.get(1) instanceof BDKAccountQuestionHistoryFragment) {
            // 历史WebView可以返回，则后退，否则退出当前页面
            boolean canBack = ((BDKAccountQuestionHistoryFragment) fragments.get(1)).goBackIfPossible();
            if(canBack) {
                return;
            }
        }
        // Reached when the current tab's fragment did not go back. For example, on tab 1 with
        // goBackIfPossible returning false, the activity closes.
        finish();
    }

    // =============================================================================================

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_question);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // init
        initViews();
        initTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns true, so the default back handling never runs. handleBack
        // decides instead, and other keys go to super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
