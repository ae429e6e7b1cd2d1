/*
 * Hosts the measuring fragment under a title bar and reports its state. When opened with the
 * getAnalysis flag, it zeroes the current user's unread ECG message count.
 */
package com.jalvera.module.ecg.ui.measure;

import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.router.EcgRouterHelper;

/**
 * 心电测量页面。getAnalysis（由诊断消息打开）时心电消息计为已读
 */
public class BDKEcgMeasureActivity extends BaseActivity implements View.OnClickListener {
    private BDKEcgMeasureFragment measureFragment;

    /**
     * 0：空闲，1：正在扫描或接收数据
     */
    public int getMeasureState() {
        // measureFragment is set in onCreate, so this is only valid after creation.
        return measureFragment.isMeasuring() ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_ecg_measure_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = (TitleView) findViewById(R.id.ecg_measure_title);
        titleView.setTitle(getString(R.string.ecg_measure_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        if (getIntent().getBooleanExtra("getAnalysis", false)) {
            // This is the same per-user key that the push receiver increments.
            PrefsUtil.putInt(this, "key_ecg_msg_count" + EcgRouterHelper.getUserId(this), 0);
        }
        measureFragment = new BDKEcgMeasureFragment();
        // A new fragment replaces the container's content on each onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.ecg_measure_fl, measureFragment).commit();
    }
}
