/*
 * Hosts two record lists as fragments under a bottom tab bar and lets the title bar's right button
 * open the editor for whichever tab is current. initViews creates both fragments in tab order, so
 * index 0 is the time-record list and index 1 the disease list. The tab listener, the edit button
 * and the result callbacks all rely on that order. After an editor returns, the matching fragment
 * is told to refresh.
 */
package com.jalvera.module.fetal.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.ui.record.disease.TXRecordDiseaseEditActivity;
import com.jalvera.module.fetal.ui.record.disease.BDKFetalRecordDiseaseFragment;
import com.jalvera.module.fetal.ui.record.time.BDKFetalRecordTimeEditActivity;
import com.jalvera.module.fetal.ui.record.time.BDKFetalRecordTimeFragment;

import java.util.ArrayList;

/**
 * <p>
 * 记录
 * </p>
 */

public class TXRecordMainActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private BottomTabLayout tabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Used both as the tab labels and as the title shown for the selected tab, indexed the same
     * way as fragments.
     */
    private String[] tabTitles = new String[]{"时光记录", "生病记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_record_main);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightImageButton(R.color.transparent, R.mipmap.bdk_tx_record_edit, this);
        // Insertion order fixes each fragment's tab index; onClick reads fragments.get(0) and
        // fragments.get(1) based on it.
        fragments.add(BDKFetalRecordTimeFragment.newInstance());
        fragments.add(BDKFetalRecordDiseaseFragment.newInstance());

        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabData(tabTitles, this, R.id.fragment_change, fragments, true);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                // Indices other than 0 and 1 leave the title unchanged.
                switch (index) {
                    case 0:
                        titleView.setTitle(tabTitles[0]);
                        break;
                    case 1:
                        titleView.setTitle(tabTitles[1]);
                        break;

                    default:
                        break;
                }
            }
        });
        // Opens on the first tab, the time-record list.
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_imgBtn) {// 新增
            // Any tab other than 0 falls through to the disease editor.
            if (tabLayout.getCurrentTab() == 0) {// 时光记录
                Intent intent = new Intent(TXRecordMainActivity.this, BDKFetalRecordTimeEditActivity.class);
                startActivityForCallback(new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // resultCode is not checked, so every return that triggers this callback
                        // reloads the list; the instanceof test guards the cast.
                        if (fragments.get(0) instanceof BDKFetalRecordTimeFragment) {
                            ((BDKFetalRecordTimeFragment) fragments.get(0)).refresh();
                        }
                    }
                }, intent, 101);
            } else {
                Intent intent = new Intent(TXRecordMainActivity.this, TXRecordDiseaseEditActivity.class);
                // Uses request code 102, distinct from the 101 used for the time editor.
                startActivityForCallback(new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (fragments.get(1) instanceof BDKFetalRecordDiseaseFragment) {
                            ((BDKFetalRecordDiseaseFragment) fragments.get(1)).refresh();
                        }
                    }
                }, intent, 102);
            }
        }
    }
}
