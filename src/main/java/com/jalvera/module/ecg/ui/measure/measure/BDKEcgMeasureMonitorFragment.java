/*
 * Drives an ECG monitoring screen that talks to a Bluetooth device through an XdmController. It
 * gets Bluetooth turned on, asks for fine location permission, and then either scans or starts
 * monitoring. It reacts to the controller's callbacks by switching the search view's status,
 * showing toasts and dialogs, and telling a MonitorListener about resets, the device series and
 * the monitoring state. onCreateView must run first because it binds the views, creates the
 * controller with the callback object and then restores state. Monitoring state lives in
 * preferences under keys prefixed with the user id, so it survives the view being recreated.
 */
package com.jalvera.module.ecg.ui.measure.measure;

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
import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.bluetooth.BleEventListener;
import com.jalvera.module.ecg.bluetooth.XdmController;
import com.jalvera.module.ecg.router.EcgRouterHelper;
import com.jalvera.module.ecg.data.BDKEcgDataHolder;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureDetailActivity;
import com.jalvera.module.ecg.widgets.BDKEcgProgressBar;
import com.jalvera.module.ecg.widgets.BDKEcgSearch;

/**
 * Results are started through getParentFragment(), so this fragment has to be nested inside
 * another fragment for onEcgData to open the detail screen.
 */
public class BDKEcgMeasureMonitorFragment extends BaseFragment implements View.OnClickListener,
        BDKEcgSearch.OnSearchClickListener {

    /**
     * A compile-time constant, which lets it serve as a case label in the string switches of the
     * permission callbacks.
     */
    private static final String PERMISSION_ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Implemented by the host and set with setListener; every call site checks for null first, so
     * the host may leave it unset.
     */
    public interface MonitorListener {
        /**
         * 心电监测结束
         */
        void onReset();

        /**
         * 获取设备信息成功
         *
         * @param series 设备Series
         * @param type   设备Type
         */
        void onSeriesReady(String series, int type);

        /**
         * 心电监测状态变更
         *
         * @param isMonitor 是否是监测状态
         */
        void onMonitorChanged(boolean isMonitor);
    }

    /**
     * Values for pendingAction: ACTION_SEARCH leads to startScanning once permission is granted,
     * and ACTION_RECEIVE leads to startReceiving.
     */
    private static final int ACTION_SEARCH = 0;
    private static final int ACTION_RECEIVE = 1;
    private BDKEcgSearch searchView;
    private BDKEcgProgressBar progressBar;
    private TextView progressText;
    private TextView tipsView;
    private TextView startView;
    private TextView longTimeView;
    private Button cancelButton;
    private String currentSeries;
    private XdmController bleManager;
    private MonitorListener listener;
    /**
     * Kept across the permission dialogs so the allow button can retry with the same action and
     * the refuse button knows whether to reset the host.
     */
    private int pendingAction = ACTION_SEARCH;

    /**
     * Every handler here touches the bound views or activity directly, so events are expected only
     * between onCreateView and onDestroyView, while the controller exists.
     */
    private BleEventListener bleCallback = new BleEventListener() {
        @Override
        public void onBluetoothDisabled() {
            // 蓝牙关闭
            setViewStatus(BDKEcgSearch.Status.INIT);
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_open_ble));
        }

        @Override
        public void onPrepareError(int code) {
            // Only two codes produce a message; any other code is ignored and the view status
            // stays as it was.
            switch (code) {
                case 49:
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    break;
                case 50:
                    ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_series_wrong));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCommand(String command) {
        }

        @Override
        public void onDeviceInfo(String series, String mac, boolean isMonitoring, String type) {
            // 设备信息
            currentSeries = series;
            PrefsUtil.putString(activity, "key_current_series", series);
            // The MAC is stored under a key prefixed by the series, so each device series keeps
            // its own address.
            PrefsUtil.putString(activity, series + "key_current_mac", mac);
            if (listener != null) {
                // type must be a decimal integer string; otherwise Integer.parseInt throws
                // NumberFormatException before onMonitorChanged is reached.
                listener.onSeriesReady(series, Integer.parseInt(type));
                listener.onMonitorChanged(isMonitoring);
            }
        }

        @Override
        public void onDeviceConnectFailed() {
            // 设备连接失败
            setViewStatus(BDKEcgSearch.Status.INIT);
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_device_connect_fail));
        }

        @Override
        public void onProgress(int progress) {
            // 传输进度
            progressBar.setProgress(progress);
            // A progress of 42 shows "42%". The tips, times and cancel button are hidden during
            // transfer; onProgressFinished hides the progress widgets again but does not bring the
            // others back.
            progressText.setText(progress + "%");
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
            startView.setVisibility(View.INVISIBLE);
            longTimeView.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onEcgData(String ecgData) {
            // 心电数据返回
            long startTime = PrefsUtil.getLongOrMinusOne(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_time");
            // The start time is read before stopMonitoring, because stopMonitoring calls
            // saveMonitorState(false, null, 0L), which overwrites key_monitor_time with 0.
            stopMonitoring();
            // The launch is skipped once the fragment is detached. The data is parked in the
            // BDKEcgDataHolder singleton rather than carried in the intent.
            if (isAdded()) {
                BDKEcgDataHolder.getInstance().setData(ecgData);
                Intent intent = new Intent(activity, BDKEcgMeasureDetailActivity.class);
                intent.putExtra("key_intent_from", 0);
                intent.putExtra("key_intent_mode", 1);
                intent.putExtra("key_intent_device", currentSeries);
                // Passes the stored start plus one hour: 60 * 60 * 1000 = 3,600,000 ms, so a start
                // of 1,000,000 becomes 3,700,000. The long literals keep the multiplication in
                // long arithmetic.
                intent.putExtra("key_intent_time", startTime + 60L * 60L * 1000L);
                intent.putExtra("key_intent_status", -1);
                // Request code 100. The result goes to the parent fragment's onActivityResult, not
                // to this fragment's.
                getParentFragment().startActivityForResult(intent, 100);
            }
        }

        @Override
        public void onScanning() {
            // 正在扫描
            setViewStatus(BDKEcgSearch.Status.SCANNING);
        }

        @Override
        public void onEnergy(int energy) {
            // 电池电量
            if (energy < 85 && energy >= 75) {
                // Three battery bands. From 75 to 84 a dialog asks the user, where confirm calls
                // startMeasuring and cancel calls stopMonitoring. Below 75 it shows a toast and
                // stops. At 85 or more it starts at once. For example, 80 shows the dialog, 74
                // stops and 85 starts.
                IosDialogBuilder builder = new IosDialogBuilder(activity).build()
                        .setMessage(activity.getString(R.string.ecg_measure_dialog_energy_msg))
                        .setPositiveButton(activity.getString(R.string.dialog_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startMeasuring();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.dialog_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopMonitoring();
                            }
                        });
                // Not cancelable, so the only ways out are the two buttons, each of which either
                // resumes the start or stops monitoring.
                builder.setCancelable(false);
                builder.show();
            } else if (energy < 75) {
                ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_energy_low));
                stopMonitoring();
            } else {
                startMeasuring();
            }
        }

        @Override
        public void onDeviceNotFound() {
            // 设备未找到
            setViewStatus(BDKEcgSearch.Status.INIT);
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_device_not_found));
        }

        @Override
        public void onMonitorError(int code) {
            // Each listed code maps to a message and goes through handleMonitorResult(false, ...),
            // which shows a toast and then runs stopMonitoring; unlisted codes do nothing.
            switch (code) {
                case 51:
                    handleMonitorResult(false, activity.getString(R.string.tip_network_error));
                    break;
                case 52:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_series_wrong));
                    break;
                case 53:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_no_support_night));
                    break;
                case 54:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_time_not_enough));
                    break;
                case 55:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_night_monitor_fail));
                    break;
                case 56:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_not_support_ble));
                    break;
                case 57:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_check_ble));
                    break;
                case 58:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_device_not_found));
                    break;
                case 59:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_ble_connect_fail));
                    break;
                case 60:
                    handleMonitorResult(false, activity.getString(R.string.tip_ecg_measure_read_data_error));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onReceiving() {
            setViewStatus(BDKEcgSearch.Status.RECEIVING);
        }

        @Override
        public void onBleConnectFailed() {
            // Resets the view to INIT and disconnects the controller; onDisconnected does the same
            // without a toast.
            abortConnection();
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_ble_connect_fail));
        }

        @Override
        public void onDisconnected() {
            // 连接断开
            abortConnection();
        }

        @Override
        public void onEmptyData() {
            // 无监测数据
            stopMonitoring();
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_night_empty_data));
        }

        @Override
        public void onDeviceNotMatched() {
            setViewStatus(BDKEcgSearch.Status.INIT);
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_device_no_compare));
        }

        @Override
        public void onDateOverdue() {
            // Clears the stored session through stopMonitoring before telling the user.
            stopMonitoring();
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_date_over_due));
        }

        @Override
        public void onProgressFinished() {
            // 传输完成
            progressBar.setVisibility(View.INVISIBLE);
            // The bar becomes INVISIBLE and keeps its layout space, while the text becomes GONE
            // and gives its space up.
            progressText.setVisibility(View.GONE);
        }

        @Override
        public void onMonitorSetSuccess() {
            // 设置监测成功
            handleMonitorResult(true, activity.getString(R.string.tip_ecg_measure_night_set_success));
        }
    };

    /**
     * Start of the chain that turns Bluetooth on, asks for permission, and then scans or receives.
     * If the controller is null the support check is skipped and the enable request still goes
     * out.
     */
    private void startSearch(final int action) {
        if (bleManager != null && !bleManager.isSupportBle()) {
            setViewStatus(BDKEcgSearch.Status.INIT);
            ToastUtil.showToast(activity.getString(R.string.tip_ecg_measure_not_support_ble));
        } else {
            // 请求开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 102. The callback ignores the result code and only checks whether
            // Bluetooth is now enabled, so if the user declines, nothing further happens and the
            // view stays as it was.
            startActivityForCallback(new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (bleManager != null && bleManager.isBluetoothEnabled()) {
                        requestLocationPermission(action);
                    }
                }
            }, intent, 102);
        }
    }

    private void requestLocationPermission(final int action) {
        pendingAction = action;
        String[] permissions = new String[]{PERMISSION_ACCESS_FINE_LOCATION};
        // onSuccess moves on to the pending action, while onComplete and onError both show the
        // same refuse/allow dialog.
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onComplete() {
                new AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle(activity.getString(R.string.dialog_permissions_title))
                        .setMessage(activity.getString(R.string.dialog_permissions_message))
                        .setNegativeButton(activity.getString(R.string.dialog_permissions_refuse),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Refusing resets the host only for ACTION_RECEIVE; a refused
                                // search just closes the dialog.
                                if (pendingAction == ACTION_RECEIVE && listener != null) {
                                    listener.onReset();
                                }
                            }
                        })
                        .setPositiveButton(activity.getString(R.string.dialog_permissions_allow),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Allow re-requests with the saved action, so the user can retry
                                // as many times as they like.
                                requestLocationPermission(pendingAction);
                            }
                        }).show();
            }

            @Override
            public void onSuccess(String permission) {
                switch (permission) {
                    case PERMISSION_ACCESS_FINE_LOCATION:
                        if (pendingAction == ACTION_SEARCH) {
                            startScanning();
                        } else if (pendingAction == ACTION_RECEIVE) {
                            startReceiving();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String permission) {
                switch (permission) {
                    case PERMISSION_ACCESS_FINE_LOCATION:
                        new AlertDialog.Builder(activity).setCancelable(false)
                                .setTitle(activity.getString(R.string.dialog_permissions_title))
                                .setMessage(activity.getString(R.string.dialog_permissions_message))
                                .setNegativeButton(activity.getString(R.string.dialog_permissions_refuse),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (pendingAction == ACTION_RECEIVE && listener != null) {
                                            listener.onReset();
                                        }
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.dialog_permissions_allow),
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        requestLocationPermission(pendingAction);
                                    }
                                }).show();
                        break;
                    default:
                        break;
                }
            }
        }, permissions);
    }

    /**
     * Shared by the BLE failure and disconnect callbacks. Unlike stopMonitoring, it leaves the
     * stored monitoring state and the listener untouched.
     */
    private void abortConnection() {
        setViewStatus(BDKEcgSearch.Status.INIT);
        if (bleManager != null) {
            bleManager.disconnect();
        }
    }

    private void startScanning() {
        // The view switches to SCANNING before the controller is told to work, so the status is
        // already showing when scan callbacks arrive.
        setViewStatus(BDKEcgSearch.Status.SCANNING);
        if (bleManager != null) {
            bleManager.startWork(1);
        }
    }

    /**
     * Common exit for failed, refused or finished monitoring. It puts the view back to INIT and
     * clears the stored state (flag false, series null, time 0). It cancels the pending start on
     * the controller when the stored flag reads false and a controller exists. Finally it resets
     * the host.
     */
    private void stopMonitoring() {
        setViewStatus(BDKEcgSearch.Status.INIT);
        saveMonitorState(false, null, 0L);
        if (!PrefsUtil.getBoolean(activity, EcgRouterHelper.getUserId(activity) + "key_is_monitor")
                && bleManager != null) {
            bleManager.cancelStartMonitor();
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Reached once the battery check passes, either directly from onEnergy or from the dialog's
     * confirm button.
     */
    private void startMeasuring() {
        if (bleManager != null) {
            bleManager.recoveryStartMonitor();
        }
    }

    /**
     * Does nothing once the fragment is detached or before the views are bound. It calls setStatus
     * only when the status actually changes, so repeated callbacks don't redraw.
     */
    private void setViewStatus(BDKEcgSearch.Status status) {
        if (isAdded() && searchView != null) {
            if (searchView.getViewType() != status) {
                searchView.setStatus(activity, status);
            }
        }
    }

    /**
     * On success the view goes to INIT and the session is saved with the current series and the
     * current time as its start. On failure everything is cleared through stopMonitoring. An empty
     * message shows no toast.
     */
    private void handleMonitorResult(boolean isSuccess, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        }
        if (isSuccess) {
            setViewStatus(BDKEcgSearch.Status.INIT);
            saveMonitorState(true, currentSeries, System.currentTimeMillis());
        } else {
            stopMonitoring();
        }
    }

    /**
     * Writes the three per-user keys and mirrors them in the three text views. The true branch
     * shows the device id, the start time formatted to the minute and a fixed duration label that
     * does not depend on time. The false branch blanks and hides the views; it stores whatever
     * time it is given, and the callers here pass 0.
     */
    private void saveMonitorState(boolean isMonitoring, String series, long time) {
        if (isMonitoring) {
            PrefsUtil.putBoolean(activity,
                    EcgRouterHelper.getUserId(activity) + "key_is_monitor", true);
            PrefsUtil.putString(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_series", series);
            PrefsUtil.putLong(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_time", time);
            tipsView.setText(activity.getString(R.string.ecg_measure_device_id) + series
                    + activity.getString(R.string.ecg_measure_monitoring));
            startView.setText(activity.getString(R.string.ecg_measure_start_time) + ":"
                    + DateUtil.formatDateTimeMinute(time));
            longTimeView.setText(activity.getString(R.string.ecg_measure_monitor_time) + ":14小时");
            tipsView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.VISIBLE);
            longTimeView.setVisibility(View.VISIBLE);
        } else {
            PrefsUtil.putBoolean(activity,
                    EcgRouterHelper.getUserId(activity) + "key_is_monitor", false);
            PrefsUtil.putString(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_series", null);
            PrefsUtil.putLong(activity, EcgRouterHelper.getUserId(activity) + "key_monitor_time", time);
            tipsView.setText("");
            startView.setText("");
            longTimeView.setText("");
            tipsView.setVisibility(View.INVISIBLE);
            startView.setVisibility(View.INVISIBLE);
            longTimeView.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSearchClick() {
        // A search starts only from INIT, so taps during scanning or receiving are ignored.
        if (searchView.getViewType() == BDKEcgSearch.Status.INIT) {
            startSearch(ACTION_SEARCH);
        }
    }

    /**
     * Used by the cancel button: cancelling is blocked only while RECEIVING, so during SCANNING
     * cancel still runs stopMonitoring.
     */
    private boolean isBusy() {
        return isAdded() && searchView != null && searchView.getViewType() == BDKEcgSearch.Status.RECEIVING;
    }

    /**
     * True while the view is scanning or receiving, so the host can ask whether a device operation
     * is under way.
     */
    public boolean isActive() {
        return isAdded() && (searchView.getViewType() == BDKEcgSearch.Status.SCANNING
                || searchView.getViewType() == BDKEcgSearch.Status.RECEIVING);
    }

    /**
     * Public so the host can start receiving directly, without going through the Bluetooth and
     * permission steps.
     */
    public void startReceiving() {
        setViewStatus(BDKEcgSearch.Status.RECEIVING);
        if (bleManager != null) {
            bleManager.startMonitor();
        }
    }

    /**
     * If a session is on record, it redisplays that session from the stored start time and series
     * without contacting the device. Otherwise it clears the display and calls startSearch with
     * ACTION_RECEIVE, so opening the screen with no session at once asks for Bluetooth to be
     * turned on.
     */
    private void restoreMonitorState() {
        if (PrefsUtil.getBoolean(activity, EcgRouterHelper.getUserId(activity) + "key_is_monitor")) {
            long time = PrefsUtil.getLongOrMinusOne(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_time");
            String series = PrefsUtil.getStringOrNull(activity,
                    EcgRouterHelper.getUserId(activity) + "key_monitor_series");
            saveMonitorState(true, series, time);
        } else {
            saveMonitorState(false, null, 0L);
            startSearch(ACTION_RECEIVE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel && !isBusy()) {
            stopMonitoring();
        }
    }

    /**
     * The progress widgets and tip views start hidden and the cancel button visible. This fragment
     * listens to both the search view and the cancel button.
     */
    private void bindViews(View root) {
        searchView = (BDKEcgSearch) root.findViewById(R.id.search_view);
        searchView.setOnSearchClickListener(this);
        progressBar = (BDKEcgProgressBar) root.findViewById(R.id.progressBar);
        progressText = (TextView) root.findViewById(R.id.txt_progress);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        tipsView = (TextView) root.findViewById(R.id.txt_tips);
        startView = (TextView) root.findViewById(R.id.txt_start);
        longTimeView = (TextView) root.findViewById(R.id.txt_longtime);
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        tipsView.setVisibility(View.INVISIBLE);
        startView.setVisibility(View.INVISIBLE);
        longTimeView.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * A new controller is created for each view and given bleCallback at init, so all device
     * events arrive in that object.
     */
    private void initBleManager() {
        bleManager = new XdmController();
        bleManager.init(activity, bleCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_ecg_measure_monitor_fragment, container, false);
        bindViews(view);
        initBleManager();
        // Has to come after the two calls above, since restoring writes to the bound views and may
        // call into bleManager.
        restoreMonitorState();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releasing and nulling the controller makes the null-checked paths skip device calls
        // after the view is gone.
        super.onDestroyView();
        if (bleManager != null) {
            bleManager.release();
            bleManager = null;
        }
    }

}
