/*
 * Measures blood glucose with one SugarController, created in onCreate with deviceListener as its
 * listener and released once the activity finishes. A tap on the search control checks Bluetooth
 * LE support and location permission before calling connect. The controller's callbacks then drive
 * the search control's state, the status line, the value text and the progress scale. The meal
 * radio group only switches the scale's style, and the title's right text opens the data list.
 */
package com.jalvera.module.sugar.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.sugar.R;
import com.jalvera.module.sugar.ble.SugarController;
import com.jalvera.module.sugar.ble.SugarDeviceListener;
import com.jalvera.module.sugar.ui.data.BDKSugarDataActivity;
import com.jalvera.module.sugar.widgets.BDKSugarProgress;
import com.jalvera.module.sugar.widgets.BDKSugarSearch;

/**
 * 血糖测量：点击搜索连接血糖仪（XTBA/XTBB），同步得到的血糖值(mmol/L)显示在刻度尺上
 */
public class BDKSugarMeasureActivity extends BaseActivity implements View.OnClickListener, BDKSugarSearch.OnSearchClickListener {

    private TextView statusText;
    private TextView valueText;
    private BDKSugarSearch searchView;
    private BDKSugarProgress progressView;

    /**
     * Set to null once released in onPause, so it must not be used after the activity finishes.
     */
    private SugarController controller;

    /**
     * 血糖仪回调：搜索控件按状态显示（0开始 1搜索 2待机 3测量 4完成 6过程错误）
     */
    private final SugarDeviceListener deviceListener = new SugarDeviceListener() {
        @Override
        public void onStartConnect() {
            searchView.setState(activity, 1);
            statusText.setText(R.string.bs_measure_connecting);
        }

        @Override
        public void onDeviceNotFound() {
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_no_device));
            // Every failure and every disconnect returns to the same unconnected display through
            // reset.
            reset();
        }

        @Override
        public void onConnectFail() {
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_connect_fail));
            reset();
        }

        @Override
        public void onBleNotReady() {
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_open_ble));
            reset();
        }

        @Override
        public void onDisconnected() {
            reset();
        }

        @Override
        public void onStartSync(String name) {
            searchView.setState(activity, 2);
            // The device name is inserted into the connected status through a format string
            // resource.
            statusText.setText(activity.getString(R.string.bs_measure_connected, name));
        }

        @Override
        public void onUploadStart() {
            searchView.setState(activity, 3);
        }

        @Override
        public void onResultGot(float mmolPerL) {
            searchView.setState(activity, 4);
            // The float is formatted through a string resource, and the same value places the
            // progress scale.
            valueText.setText(activity.getString(R.string.bs_measure_value, mmolPerL));
            progressView.setProgress(mmolPerL);
        }

        @Override
        public void onUploadSuccess() {
            LogUtils.log(simpleName, "onUploadSuccess");
        }

        @Override
        public void onUploadFail() {
            // An upload failure shows the error state, but the value and scale already shown stay.
            searchView.setState(activity, 6);
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_upload_fail));
        }

        @Override
        public void onNoRecords() {
            // With no records the control goes back to the state it had when syncing started.
            searchView.setState(activity, 2);
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_no_records));
        }

        @Override
        public void onGetVersion() {
            LogUtils.log(simpleName, "onGetVersion");
        }

        @Override
        public void onBatteryInsufficient() {
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_battery_low));
        }

        @Override
        public void onSyncComplete() {
            LogUtils.log(simpleName, "onSyncComplete");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_sugar_measure_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        TitleView titleView = findViewById(R.id.sugar_measure_title);
        titleView.setTitle(getString(R.string.bs_measure_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightText(getString(R.string.bs_measure_data), this);

        statusText = findViewById(R.id.sugar_measure_status);
        valueText = findViewById(R.id.sugar_measure_value);
        searchView = findViewById(R.id.sugar_measure_search);
        searchView.setOnSearchClickListener(this);
        progressView = findViewById(R.id.sugar_measure_progress);
        // The scale starts in before-meal style with its indicators hidden; the radio group only
        // changes the style afterwards.
        progressView.setBeforeStyle();
        progressView.hideIndicators();
        ((RadioGroup) findViewById(R.id.sugar_measure_meal)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the before-meal button selects the after-meal style.
                if (checkedId == R.id.sugar_measure_before) {
                    progressView.setBeforeStyle();
                } else {
                    progressView.setAfterStyle();
                }
            }
        });

        controller = new SugarController();
        controller.setListener(deviceListener);
        // The listener is attached before reset, and reset sets the initial unconnected display.
        reset();
    }

    /**
     * 回到未连接状态，已得到的结果保留
     */
    private void reset() {
        searchView.setState(activity, 0);
        statusText.setText(R.string.bs_measure_unconnected);
    }

    @Override
    public void onSearchClick() {
        // 蓝牙未打开时connect()回调onBleNotReady
        if (!controller.isSupportBle()) {
            // Without Bluetooth LE support the permission request is never made.
            ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_not_support_ble));
            return;
        }
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onSuccess(String permission) {
                // Connecting starts only once location permission is granted; a refusal only shows
                // a toast.
                controller.connect();
            }

            @Override
            public void onError(String permission) {
                ToastUtil.showToast(activity.getString(R.string.tip_bs_measure_location));
            }

            @Override
            public void onComplete() {
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            startActivity(new Intent(activity, BDKSugarDataActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing activity releases the controller, so a pause with the page merely
        // covered keeps the connection. The scan is stopped before release, and nulling the field
        // keeps a later onPause from releasing twice.
        if (isFinishing() && controller != null) {
            controller.stopScan();
            controller.release();
            controller = null;
        }
    }
}
