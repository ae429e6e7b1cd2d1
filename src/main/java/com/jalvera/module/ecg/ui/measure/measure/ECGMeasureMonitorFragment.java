/*
 * Drives one ECG monitoring session over BLE and mirrors each phase in the search view, whose
 * status (INIT, SCANNING or RECEIVING) records the current phase. A tap on the search view runs
 * ensureBluetooth(0), then the location permission check, then a scan. Opening the fragment while
 * nothing is stored as monitoring runs ensureBluetooth(1), which ends in beginReceiving.
 * BleManager reports events through bleCallback, which updates the views, saves monitoring state
 * in prefs under user-id-prefixed keys and tells the optional MonitorListener. Received data is
 * placed in ECGDataHolder and the detail screen is opened through the parent fragment.
 */
package com.jalvera.module.ecg.ui.measure.measure;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.ActivityResultListener;
import com.jalvera.lib.common.util.DateUtils;
import com.jalvera.lib.common.util.PermissionListener;
import com.jalvera.lib.common.util.PrefsUtils;
import com.jalvera.lib.common.widgets.AlertDialogBuilder;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.ble.BleCallback;
import com.jalvera.module.ecg.ble.BleManager;
import com.jalvera.module.ecg.data.ECGDataHolder;
import com.jalvera.module.ecg.ui.measure.ECGMeasureDetailActivity;
import com.jalvera.module.ecg.utils.AccountKeys;
import com.jalvera.module.ecg.widgets.EcgProgressBar;
import com.jalvera.module.ecg.widgets.SearchViewForXD;

/**
 * 心电 - 监测
 */
public class ECGMeasureMonitorFragment extends BaseFragment implements View.OnClickListener, SearchViewForXD.SearchListener {
    /**
     * isBusy, isReceiving, onSearchClick and setViewStatus all read this view's status to decide
     * what is allowed next.
     */
    private SearchViewForXD searchView;
    private EcgProgressBar progressBar;
    private TextView progressText;
    private TextView tipsView;
    private TextView startTimeView;
    private TextView longTimeView;
    private Button cancelButton;

    /**
     * Created in onCreateView and released and nulled in onDestroyView, so it exists only while
     * the view does.
     */
    private BleManager bleManager;

    // 0: 扫描设备, 1: 接收数据
    private int pendingAction = 0;
    /**
     * Null until onDeviceInfo first reports a series. It is used for the detail intent and for the
     * state saved on a successful set.
     */
    private String currentSeries;

    /**
     * Optional host callback. Every use here checks it for null first.
     */
    private MonitorListener listener;

    /**
     * Receives every BleManager event. Most handlers reset the search view and show a toast, and
     * the heavier ones end the session through stopMonitoring or abortMeasure.
     */
    private BleCallback bleCallback = new BleCallback() {

        @Override
        public void onBluetoothDisabled() {
            setViewStatus(SearchViewForXD.Status.INIT);
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_open_ble));
        }

        @Override
        public void onQueryError(int code) {
            switch (code) {
                case 49:
                    ToastUtils.show(context.getString(R.string.tip_network_error));
                    break;
                case 50:
                    ToastUtils.show(context.getString(R.string.tip_ecg_measure_series_wrong));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onDeviceInfo(String series, String mac, boolean isMonitoring, String type) {
            // The series key is global, while the monitoring keys below are prefixed with the user
            // id. The MAC is stored per series, so for series "A" the key is "Akey_current_mac".
            currentSeries = series;

            PrefsUtils.put(context, "key_current_series", series);
            PrefsUtils.put(context, series + "key_current_mac", mac);

            if (listener != null) {
                // type must be plain decimal integer text, or parseInt throws
                // NumberFormatException. With no listener, the values are saved but no one is
                // told.
                listener.onMonitorStarted(series, Integer.parseInt(type));
                listener.onMonitorStateChanged(isMonitoring);
            }
        }

        @Override
        public void onConnectFailed() {
            setViewStatus(SearchViewForXD.Status.INIT);
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_device_connect_fail));
        }

        @Override
        public void onProgress(int progress) {
            // Shows the transfer progress and hides the tips, times and cancel button so they do
            // not overlap it. A progress of 40 shows the text "40%".
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);

            tipsView.setVisibility(View.INVISIBLE);
            startTimeView.setVisibility(View.INVISIBLE);
            longTimeView.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDataReceived(String ecgData) {
            // The start time must be read before stopMonitoring runs, because
            // updateMonitorState(false, null, 0) overwrites this key with 0. For a stored start of
            // 1,000,000 ms, the intent gets 3,601,000.
            long monitorStart = PrefsUtils.getLong(context,
                    AccountKeys.getUserId(context) + "key_monitor_time");
            stopMonitoring();

            if (isAdded()) {
                // The data goes through the ECGDataHolder singleton, not as an intent extra, and
                // the detail activity reads it from there.
                ECGDataHolder.getInstance().setData(ecgData);
                Intent intent = new Intent(context, ECGMeasureDetailActivity.class);
                intent.putExtra("key_intent_from", 0);
                intent.putExtra("key_intent_mode", 1);
                intent.putExtra("key_intent_device", currentSeries);
                // 开始时间后一小时
                intent.putExtra("key_intent_time", monitorStart + 3600000L);
                intent.putExtra("key_intent_status", -1);
                // The activity is started from the parent fragment, so the result with request
                // code 100 is delivered to the parent rather than to this fragment.
                getParentFragment().startActivityForResult(intent, 100);
            }
        }

        @Override
        public void onScanStarted() {
            setViewStatus(SearchViewForXD.Status.SCANNING);
        }

        @Override
        public void onBattery(int energy) {
            // 电量 75%~84% 需确认, 低于 75% 不能测量
            if (energy < 85 && energy >= 75) {
                // The dialog cannot be dismissed, so the user must pick one of two paths: confirm
                // continues to bleManager.start() and cancel ends the session.
                AlertDialogBuilder dialog = new AlertDialogBuilder(context)
                        .build().setMessage(context.getString(R.string.ecg_measure_dialog_energy_msg))
                        .setPositiveButton(context.getString(R.string.dialog_confirm), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                startMeasure();
                            }
                        }).setNegativeButton(context.getString(R.string.dialog_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        stopMonitoring();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            } else if (energy < 75) {
                ToastUtils.show(
                        context.getString(R.string.tip_ecg_measure_energy_low));
                stopMonitoring();
            } else {
                startMeasure();
            }
        }

        @Override
        public void onDeviceNotFound() {
            setViewStatus(SearchViewForXD.Status.INIT);
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_device_not_found));
        }

        @Override
        public void onMonitorError(int code) {
            switch (code) {
                case 51:
                    handleMeasureResult(false, context.getString(R.string.tip_network_error));
                    break;
                case 52:
                    handleMeasureResult(false, context.getString(R.string.tip_ecg_measure_series_wrong));
                    break;
                case 53:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_no_support_night));
                    break;
                case 54:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_time_not_enough));
                    break;
                case 55:
                    handleMeasureResult(false, context.getString(
                            R.string.tip_ecg_measure_night_monitor_fail));
                    break;
                case 56:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_not_support_ble));
                    break;
                case 57:
                    handleMeasureResult(false, context.getString(R.string.tip_ecg_measure_check_ble));
                    break;
                case 58:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_device_not_found));
                    break;
                case 59:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_ble_connect_fail));
                    break;
                case 60:
                    handleMeasureResult(false,
                            context.getString(R.string.tip_ecg_measure_read_data_error));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReceiveStarted() {
            setViewStatus(SearchViewForXD.Status.RECEIVING);
        }

        @Override
        public void onConnectionLost() {
            // Unlike stopMonitoring, abortMeasure only resets the view and cancels the BLE
            // operation. Saved monitoring state and the listener are left untouched.
            abortMeasure();
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_ble_connect_fail));
        }

        @Override
        public void onStopped() {
            abortMeasure();
        }

        @Override
        public void onEmptyData() {
            // An empty result or an expired device ends the session fully, clearing the saved
            // state and notifying the listener.
            stopMonitoring();
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_night_empty_data));
        }

        @Override
        public void onDeviceMismatch() {
            setViewStatus(SearchViewForXD.Status.INIT);
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_device_no_compare));
        }

        @Override
        public void onExpired() {
            stopMonitoring();
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_date_over_due));
        }

        @Override
        public void onProgressFinished() {
            // The bar becomes INVISIBLE and keeps its space, while the text becomes GONE and gives
            // its space up.
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.GONE);
        }

        @Override
        public void onMonitorSet() {
            // This is the success path. handleMeasureResult(true, ...) shows the message, resets
            // the view and saves monitoring as started now with currentSeries.
            handleMeasureResult(true, context.getString(R.string.tip_ecg_measure_night_set_success));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Views must exist before restoreMonitorState writes to them, and
        // bleManager must exist before ensureBluetooth uses it.
        View v = inflater.inflate(R.layout.bdk_fragment_ecg_measure_monitor, container, false);

        initViews(v);
        initBleManager();
        restoreMonitorState();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bleManager.release();
        bleManager = null;
    }

    // 初始化蓝牙
    private void initBleManager() {
        bleManager = new BleManager();
        bleManager.init(context, bleCallback);
    }

    // 恢复监测状态
    private void restoreMonitorState() {
        // When a session is stored, its saved series and start time are shown and Bluetooth is not
        // touched. Otherwise the state is cleared and the receive flow starts at once, beginning
        // with the enable-Bluetooth request.
        if (PrefsUtils.getBoolean(context, AccountKeys.getUserId(context) + "key_is_monitor")) {
            long startTime = PrefsUtils.getLong(context,
                    AccountKeys.getUserId(context) + "key_monitor_time");
            updateMonitorState(true,
                    PrefsUtils.getString(context, AccountKeys.getUserId(context) + "key_monitor_series"),
                    startTime);
        } else {
            updateMonitorState(false, null, 0);
            ensureBluetooth(1);
        }
    }

    // 初始化View
    private void initViews(View parent) {
        // Progress and monitoring info start hidden and only the cancel button is visible. Later
        // callbacks toggle these visibilities.
        searchView = (SearchViewForXD) parent.findViewById(R.id.search_view);
        searchView.setOnSearchClickListener(this);

        progressBar = (EcgProgressBar) parent.findViewById(R.id.progressBar);
        progressText = (TextView) parent.findViewById(R.id.txt_progress);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);

        tipsView = (TextView) parent.findViewById(R.id.txt_tips);
        startTimeView = (TextView) parent.findViewById(R.id.txt_start);
        longTimeView = (TextView) parent.findViewById(R.id.txt_longtime);
        cancelButton = (Button) parent.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        tipsView.setVisibility(View.INVISIBLE);
        startTimeView.setVisibility(View.INVISIBLE);
        longTimeView.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }


    // 更新搜索视图
    private void setViewStatus(SearchViewForXD.Status status) {
        // Events that arrive after the fragment is detached leave the view alone. Repeating the
        // current status is skipped, so setStatus runs only on a real change.
        if (isAdded() && searchView != null && searchView.getViewType() != status) {
            searchView.setStatus(context, status);
        }
    }

    private void handleMeasureResult(boolean isSucceed, String errorMsg) {
        // On success the success text arrives in errorMsg, so it is shown too. Null or empty text
        // shows nothing.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(errorMsg);
        }
        if (isSucceed) {
            setViewStatus(SearchViewForXD.Status.INIT);
            updateMonitorState(true, currentSeries, System.currentTimeMillis());
        } else {
            stopMonitoring();
        }
    }

    // 更新监测状态
    private void updateMonitorState(boolean isMonitoring, String series, long startTime) {
        // This method both saves the state and updates the text views, so tipsView and the other
        // views must already be bound. For series "X", tipsView shows the device-id label, then X,
        // then the monitoring label.
        if (isMonitoring) {
            PrefsUtils.put(context, AccountKeys.getUserId(context) + "key_is_monitor", true);
            PrefsUtils.put(context, AccountKeys.getUserId(context)
                    + "key_monitor_series", series);
            PrefsUtils.put(context, AccountKeys.getUserId(context)
                    + "key_monitor_time", startTime);

            tipsView.setText(context.getString(R.string.ecg_measure_device_id)
                    + series + context.getString(R.string.ecg_measure_monitoring));
            startTimeView.setText(context.getString(R.string.ecg_measure_start_time) +
                    ":" + DateUtils.formatTime(startTime));
            // The monitoring duration label is fixed text and is not computed from the start time.
            longTimeView.setText(context.getString(R.string.ecg_measure_monitor_time) + ":14小时");

            tipsView.setVisibility(View.VISIBLE);
            startTimeView.setVisibility(View.VISIBLE);
            longTimeView.setVisibility(View.VISIBLE);
        } else {
            PrefsUtils.put(context, AccountKeys.getUserId(context) + "key_is_monitor", false);
            PrefsUtils.put(context, AccountKeys.getUserId(context)
                    + "key_monitor_series", null);
            PrefsUtils.put(context, AccountKeys.getUserId(context)
                    + "key_monitor_time", startTime);

            tipsView.setText("");
            startTimeView.setText("");
            longTimeView.setText("");

            tipsView.setVisibility(View.INVISIBLE);
            startTimeView.setVisibility(View.INVISIBLE);
            longTimeView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isReceiving() {
        // A receive in progress is known only from the view status, so it reads false once the
        // fragment is detached.
        return isAdded() && searchView != null &&
                searchView.getViewType() == SearchViewForXD.Status.RECEIVING;
    }

    private void checkLocationPermission(final int actionType) {
        // pendingAction keeps the requested action (0 to scan, 1 to receive) so the dialog buttons
        // and onGranted can resume it after asynchronous permission callbacks.
        pendingAction = actionType;

        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        checkPermissions(new PermissionListener() {

            @Override
            public void onRationale() {
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(context.getString(R.string.dialog_permissions_title))
                        .setMessage(context.getString(R.string.dialog_permissions_message))
                        .setNegativeButton(context.getString(R.string.dialog_permissions_refuse),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Only a refused receive (action 1) tells the listener
                                        // that monitoring stopped. A refused scan leaves
                                        // everything as it was.
                                        if (pendingAction == 1) {
                                            if (listener != null) {
                                                listener.onMonitorStopped();
                                            }
                                        }
                                    }
                                })
                        .setPositiveButton(context.getString(R.string.dialog_permissions_allow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // "Allow" re-runs the whole check with the same action, so
                                        // the user can loop through the dialog until the
                                        // permission is granted or refused.
                                        checkLocationPermission(pendingAction);
                                    }
                                }
                        ).show();
            }

            @Override
            public void onGranted(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        // Only the fine location grant continues the pending flow, and other
                        // permission names are ignored.
                        if (pendingAction == 0) {
                            startScanning();
                        } else if (pendingAction == 1) {
                            beginReceiving();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDenied(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle(context.getString(R.string.dialog_permissions_title))
                                .setMessage(context.getString(R.string.dialog_permissions_message))
                                .setNegativeButton(context.getString(R.string.dialog_permissions_refuse),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                if (pendingAction == 1) {
                                                    if (listener != null) {
                                                        listener.onMonitorStopped();
                                                    }
                                                }
                                            }
                                        })
                                .setPositiveButton(context.getString(R.string.dialog_permissions_allow),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                checkLocationPermission(pendingAction);
                                            }
                                        }
                                ).show();
                        break;
                    default:
                        break;
                }
            }
        }, permissions);
    }

    private void startScanning() {
        setViewStatus(SearchViewForXD.Status.SCANNING);
        // The view switches to SCANNING before the scan starts, so onSearchClick ignores taps made
        // while the scan is starting.
        bleManager.startScan(1);
    }

    private void startMeasure() {
        // Reached only from onBattery, after the battery level is acceptable or the user confirms.
        bleManager.start();
    }

    private void stopMonitoring() {
        setViewStatus(SearchViewForXD.Status.INIT);
        // The flag is cleared first. The read-back below then decides whether to disconnect, and
        // the listener is told last.
        updateMonitorState(false, null, 0);
        if (!PrefsUtils.getBoolean(context, AccountKeys.getUserId(context)
                + "key_is_monitor")) {
            bleManager.disconnect();
        }
        if (listener != null) {
            listener.onMonitorStopped();
        }
    }

    public void beginReceiving() {
        // Public so the host can start receiving directly. The permission flow for action 1 also
        // ends here.
        setViewStatus(SearchViewForXD.Status.RECEIVING);
        bleManager.startReceive();
    }

    private void abortMeasure() {
        setViewStatus(SearchViewForXD.Status.INIT);
        bleManager.cancel();
    }

    public void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSearchClick() {
        // Taps count only in INIT, so a tap during a scan or receive cannot start a second
        // operation.
        if (searchView.getViewType() == SearchViewForXD.Status.INIT) {
            ensureBluetooth(0);
        }
    }

    public boolean isBusy() {
        // Reads searchView without a null check, so it relies on the view having been created.
        return isAdded() && (searchView.getViewType() ==
                SearchViewForXD.Status.SCANNING || searchView.getViewType() ==
                SearchViewForXD.Status.RECEIVING);
    }

    @Override
    public void onClick(View v) {
        // Cancel does nothing while data is being received, so a transfer cannot be cut off from
        // this button.
        if (v.getId() == R.id.btn_cancel && !isReceiving()) {
            stopMonitoring();
        }
    }

    private void ensureBluetooth(final int action) {
        // The enable request is sent even when Bluetooth is already on. The result handler checks
        // isBleEnabled() rather than resultCode, so the flow continues whenever Bluetooth is on
        // afterwards.
        if (!bleManager.isBleSupported()) {
            setViewStatus(SearchViewForXD.Status.INIT);
            ToastUtils.show(context.getString(R.string.tip_ecg_measure_not_support_ble));
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startForResult(new ActivityResultListener() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (bleManager.isBleEnabled()) {
                        checkLocationPermission(action);
                    }
                }
            }, enableBtIntent, 102);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 接口
    ///////////////////////////////////////////////////////////////////////////

    public interface MonitorListener {
        /**
         * Called whenever a session ends through stopMonitoring, and when the location permission
         * is refused for a receive.
         */
        void onMonitorStopped();

        /**
         * The type is parsed from the device's type text before this is called.
         */
        void onMonitorStarted(String series, int type);

        /**
         * Passes on the monitoring flag the device reports with its info.
         */
        void onMonitorStateChanged(boolean isMonitoring);
    }
}
