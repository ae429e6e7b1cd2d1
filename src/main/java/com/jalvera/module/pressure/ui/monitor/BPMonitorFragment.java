/*
 * Drives a blood pressure monitoring screen. It first walks the user through enabling Bluetooth,
 * turning on location services and granting the location permission. It then scans, connects and
 * starts a timed series of measurements on a BLE monitor through BleMeasureManager, and that
 * manager's listener callbacks move a SearchViewForXY through numbered view types. Monitoring
 * state (whether a recording is running, its start time, the device SN, the chosen duration and
 * the chosen interval) lives in preference keys prefixed by the user ID, so it survives the view
 * being recreated, and refreshUi rebuilds the screen from it. When the device hands over readings,
 * they are filtered by start time, saved locally under a new group ID and posted to a server as
 * one batch string, after which the recording state is cleared.
 */
package com.jalvera.module.pressure.ui.monitor;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.utils.ActivityResultCallback;
import com.jalvera.lib.common.utils.DateUtils;
import com.jalvera.lib.common.utils.LocationUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.PermissionCallback;
import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.widgets.AlertDialogBuilder;
import com.jalvera.lib.common.widgets.PickerDialog;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.ble.measure.BleMeasureListener;
import com.jalvera.module.pressure.ble.measure.BleMeasureManager;
import com.jalvera.module.pressure.data.BPMData;
import com.jalvera.module.pressure.data.BPMonitorData;
import com.jalvera.module.pressure.data.BPResultDataUp;
import com.jalvera.module.pressure.db.MeasureDataStore;
import com.jalvera.module.pressure.user.UserSession;
import com.jalvera.module.pressure.widgets.SearchViewForXY;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 血压监测Fragment
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BPMonitorFragment extends BaseFragment implements View.OnClickListener, SearchViewForXY.SearchClickListener {

    /**
     * Filled from UserSession in refreshUi. Every preference key in this class is this ID followed
     * by a suffix, so it must be set before any key is read or written.
     */
    private String mUserId = "";
    /**
     * SN of the device bound to the current session. It is shown in txtSerial and written to
     * preferences by startRecording, and refreshState clears it when no recording is flagged.
     */
    private String mMeasuredSN = "";
    /**
     * Latest serial number reported through onSerialNumber. onConnected either copies it into
     * mMeasuredSN or compares it with the SN stored for a running recording.
     */
    private String mDeviceSN = "";

    private TextView txtSerial;
    private TextView txtTips;
    private TextView txtStart;
    private TextView txtStartTime;
    private TextView txtInterval;
    private Button btnCancel;
    private Button btnVoice;
    private SearchViewForXY mSearchView;
    private AlertDialogBuilder mAlertDialog;
    private BleMeasureManager mBleMeasureManager;

    /**
     * Takes no arguments, because all state is loaded from per-user preferences when the view is
     * created.
     */
    public static BPMonitorFragment newInstance() {
        return new BPMonitorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.bdk_fragment_bp_monitor, container, false);

        // Views must be bound before refreshUi, which writes into them, locks or unlocks the
        // pickers and installs a fresh BLE manager.
        bindViews(mRoot);
        refreshUi();

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any upload still pending, since uploadRecord tags its request with this
        // fragment.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the in-memory SNs are cleared. The recording flag, start time and SN stay in
        // preferences, so a recreated view restores them in refreshUi.
        mMeasuredSN = "";
        mDeviceSN = "";
        // The manager is released and dropped here, and initBleManager, called from refreshUi,
        // makes a new one when the view is created again.
        mBleMeasureManager.release();
        mBleMeasureManager = null;
    }

    /**
     * 更新接口监测UI
     *
     * @param viewType 监测UI控制类型
     */
    private void updateViewType(int viewType) {
        // Skips the change when the fragment is not attached or the search view is not yet bound,
        // and skips setViewType when the type is already current.
        if (isAdded() && null != mSearchView) {
            if (mSearchView.getViewType() != viewType) {
                mSearchView.setViewType(mContext, viewType);
            }
        }
    }

    /**
     * 绑定控件
     *
     * @param rootView 根部局
     */
    private void bindViews(View rootView) {

        txtSerial = rootView.findViewById(R.id.txt_serial);
        txtTips = rootView.findViewById(R.id.txt_tips);
        txtStart = rootView.findViewById(R.id.txt_start);
        txtStartTime = rootView.findViewById(R.id.txt_start_time);
        txtStartTime.setOnClickListener(this);
        txtInterval = rootView.findViewById(R.id.txt_interval);
        txtInterval.setOnClickListener(this);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnVoice = rootView.findViewById(R.id.btn_voice);
        // Kept hidden until onVoiceState reports the device's voice state; refreshState hides it
        // again on every reset.
        btnVoice.setVisibility(View.INVISIBLE);
        btnVoice.setOnClickListener(this);

        mSearchView = rootView.findViewById(R.id.view_measure_start);
        mSearchView.setOnSearchClickListener(this);

    }

    /**
     * 保存测量数据
     *
     * @param longTime    测量多长时间
     * @param interval    测量间隔
     * @param sn          SN
     * @param groupId     数据ID
     * @param mea_time    测量时间
     * @param mea_year    测量年份
     * @param mea_month   测量月份
     * @param mea_day     测量天
     * @param SBP         收缩压
     * @param DBP         舒张压
     * @param PR          脉率
     * @param measureTime 开始测量时间
     */
    private void saveMeasureRecord(String longTime, String interval, String sn, int groupId, String mea_time, int mea_year, int mea_month, int mea_day, int SBP, int DBP, int PR, long measureTime) {
        // Both hex strings are decoded just for the log, e.g. "18" logs 24 and "3C" logs 60. A
        // value that is not hex throws NumberFormatException here, before anything is stored.
        Logger.debug(TAG, "保存获取到的存储数据：\n" + "mUserId:" + mUserId + "\n" + "groupId: " + groupId + "\n"
                + "systole: " + SBP + "\n" + "diastole: " + DBP + "\n" + "diastole: " + DBP + "\n" + "pulse: "
                + PR + "\n" + "time: " + DateUtils.toTimestamp(mea_time) + "\n" + "longTime: "
                + Integer.parseInt(longTime, 16) + "\n" + "interval: " + Integer.parseInt(interval, 16)
                + "\n" + "startTime: " + DateUtils.formatDateTime(measureTime));

        //收缩压为0，无测量结果，不存储
        if (SBP != 0) {
            //存储测量记录
            MeasureDataStore mMeasureDataStore = new MeasureDataStore(mContext);
            // Each call builds one row. Rows from the same prepareUpload call share groupId, and
            // interval and longTime are stored decoded from hex, e.g. interval "1e" is stored as
            // 30.
            BPMonitorData mStore = new BPMonitorData();
            mStore.setTime(mea_time);
            mStore.setDeviceID(sn);
            mStore.setSystole(SBP);
            mStore.setDiastole(DBP);
            mStore.setPulse(PR);
            mStore.setUserID(mUserId);
            mStore.setYear(mea_year);
            mStore.setMonth(mea_month);
            mStore.setDay(mea_day);
            mStore.setStamp(DateUtils.toTimestamp(mea_time));
            mStore.setGroupID(groupId);
            mStore.setInterval(Integer.parseInt(interval, 16));
            mStore.setLongTime(Integer.parseInt(longTime, 16));
            // measureTime is the recording start time read from preferences, not the reading's own
            // time, so every row of one session carries the same start.
            mStore.setStartTime(measureTime);
            mMeasureDataStore.save(mStore);
        }
    }

    /**
     * 上传测量数据
     *
     * @param longTime 测量多长时间
     * @param interval 测量间隔
     * @param sn       SN
     * @param record   测量结果
     */
    private void uploadRecord(String longTime, String interval, String sn, String record) {
        Logger.debug(TAG,
                "本次上传数据：\n" + mUserId + "\n" + record + "\n" + sn + "\n" + String.valueOf(Integer.parseInt(longTime, 16)) + "\n" + String.valueOf(Integer.parseInt(interval, 16)));

        // The loading indicator is shown before the request and dismissed in both onSuccess and
        // onError.
        showLoading(null);
        // Posts the whole batch string as one form request. Duration and interval are sent as
        // decimal strings converted from the hex preferences, e.g. "0c" becomes "12" and "0f"
        // becomes "15".
        OkGo.post("http://bp-service.example:8133/webs/app_jk/bp_dynamic_upload.jsp")
                .tag(this)
                .params("userid", mUserId)
                .params("record", record)
                .params("bindingbpnumber", sn)
                .params("inspecttime", String.valueOf(Integer.parseInt(longTime, 16)))
                .params("measureperiod", String.valueOf(Integer.parseInt(interval, 16)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        dismissLoading();
                        // Replies are handled in order. An empty body counts as a network error,
                        // the literal "false" means the data was not accepted, and anything else
                        // is parsed as JSON.
                        String mResult = result.trim();
                        Logger.debug(TAG, "上传血压动态数据：" + mResult);
                        if (TextUtils.isEmpty(mResult)) {
                            //网络异常
                            ToastUtils.show(mContext.getResources().getString(R.string.tip_network_error));
                        } else {
                            if (mResult.equals("false")) {
                                //传输数据失败
                                ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_receive_fail));
                            } else {
                                BPResultDataUp mBPResultDataUp;
                                try {
                                    // Malformed JSON is caught and treated like a null parse
                                    // result, which also ends in the network-error toast.
                                    mBPResultDataUp = new Gson().fromJson(mResult, BPResultDataUp.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    mBPResultDataUp = null;
                                }

                                if (null == mBPResultDataUp) {
                                    ToastUtils.show(mContext.getResources().getString(R.string.tip_network_error));
                                } else {
                                    int nResult = mBPResultDataUp.getResult();
                                    String msg = mBPResultDataUp.getMsg();
                                    // Only result 1 counts as success. In both branches a
                                    // non-empty message from the server replaces the default text.
                                    if (nResult == 1) {
                                        ToastUtils.show(TextUtils.isEmpty(msg) ? mContext.getString(R.string.tip_bp_monitor_receive_success) : msg);
                                    } else {
                                        ToastUtils.show(TextUtils.isEmpty(msg) ? mContext.getString(R.string.tip_bp_monitor_receive_fail) : msg);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        dismissLoading();
                        // Any transport failure shows the generic network-error toast; the
                        // readings were already saved locally by prepareUpload before the request
                        // went out.
                        ToastUtils.show(mContext.getResources().getString(R.string.tip_network_error));
                    }
                });
    }


    /**
     * 准备上传数据
     */
    private void prepareUpload(String longTime, String interval, String sn, List<BPMData> mStoreList) {
        // A null or empty list returns at once, so nothing is saved or uploaded.
        if(null == mStoreList || mStoreList.size() < 1){
            return;
        }
        //用户ID
        String mUserId = this.mUserId;
        //数据组ID，每个用户自增长
        MeasureDataStore mMeasureDataStore = new MeasureDataStore(mContext);
        // Group IDs grow per user: the next ID is the stored maximum plus one, e.g. a maximum of 4
        // gives 5, and every reading in this list gets that same ID.
        int groupId = mMeasureDataStore.getMaxGroupId(mUserId);
        groupId++;

        //上传数据
        StringBuilder mBuilder = new StringBuilder();

        //存储测量记录
        for (BPMData mData : mStoreList) {
            // Readings timed before the recording start stored in preferences are skipped, so only
            // readings from the current session pass. With no start stored (0), every reading
            // passes.
            long measureTime = PrefsUtils.getLong(mContext, mUserId + "xyb_measure_time_", 0L);
            long m = mData.getCalendar().getTimeInMillis();
            if (m < measureTime) {
                continue;
            }
            // The device values are truncated to int before they are saved and uploaded.
            int SBP = (int) mData.getSystolic();
            int DBP = (int) mData.getDiastolic();
            int PR = (int) mData.getPulseRate();
            // Each reading appends "SBP,DBP,PR,time#" to the batch, e.g. 120,80,72 and the
            // formatted time, then "#". A reading with SBP 0 is still appended here, although
            // saveMeasureRecord does not store it.
            String mea_time = DateUtils.formatDateTime(m);

            // The date is taken from the text before the first space of the formatted time and
            // split on dashes into year, month and day. This relies on formatDateTime putting a
            // dash-separated date first.
            String[] mDate = mea_time.split(" ")[0].split("-");
            int mea_year = Integer.valueOf(mDate[0]);
            int mea_month = Integer.valueOf(mDate[1]);
            int mea_day = Integer.valueOf(mDate[2]);

            //上传的数据
            mBuilder.append(SBP).append(",")
                    .append(DBP).append(",")
                    .append(PR).append(",")
                    .append(mea_time).append("#");
            //存储测量记录
            saveMeasureRecord(longTime, interval, sn, groupId, mea_time, mea_year, mea_month, mea_day, SBP, DBP, PR, measureTime);
        }

        //批量上传数据
        String record = mBuilder.toString();
        // If every reading was filtered out, the string is empty and no request is sent.
        if(!TextUtils.isEmpty(record)) {
            uploadRecord(longTime, interval, sn, record);
        }
    }

    /**
     * 是否连接中
     */
    private boolean isConnectingView() {
        // Type 4 is set by both onScanFinished and onConnecting.
        if (isAdded() && null != mSearchView) {
            return mSearchView.getViewType() == 4;
        }
        return false;
    }

    /**
     * 是否测量中
     */
    private boolean isMeasuringView() {
        if (isAdded() && null != mSearchView) {
            return mSearchView.getViewType() == 1;
        }
        return false;
    }

    /**
     * 是否是待机
     */
    private boolean isStandbyView() {
        if (isAdded() && null != mSearchView) {
            // Type 5 is set by onStandby.
            return mSearchView.getViewType() == 5;
        }
        return false;
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {

        // mUserId is loaded first because every key below is built from it. The defaults "18" and
        // "3C" are hex for 24 hours and 60 minutes, matching what the 24-hour and 60-minute picker
        // items store (case aside).
        mUserId = UserSession.getUserId(mContext);
        String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
        String interval = PrefsUtils.getString(mContext, mUserId + "xyb_measure_interval_", "3C");

        //选择持续时长
        txtStartTime.setText(String.valueOf(Integer.parseInt(longTime, 16) + mContext.getString(R.string.bp_monitor_hour)));
        //间隔
        txtInterval.setText(String.valueOf(Integer.parseInt(interval, 16) + mContext.getString(R.string.bp_monitor_minute)));

        //是否在监测中
        boolean isMeasure = PrefsUtils.getBoolean(mContext, mUserId + "xyb_isMeasure_", false);
        // While a recording is flagged, the settings are locked: the labels show the stored SN and
        // start time, and both pickers stay disabled until stopRecording clears the flag.
        // startRecording and stopRecording repeat these same view steps, so the three blocks must
        // be changed together.
        if (isMeasure) {
            String sn = PrefsUtils.readString(mContext, mUserId + "xyb_sn_measure_");
            long startTime = PrefsUtils.getLong(mContext, mUserId + "xyb_measure_time_", 0L);

            txtTips.setText(mContext.getString(R.string.bp_monitor_blood_pressure) + sn + mContext.getString(R.string.bp_monitor_monitoring));
            txtTips.setVisibility(View.VISIBLE);

            txtStart.setText(mContext.getString(R.string.bp_monitor_start_time_label) + DateUtils.formatDisplayTime(startTime));
            txtStart.setVisibility(View.VISIBLE);

            // In Android's ARGB color ints, 0xFFFFFF has zero alpha, so this background is
            // transparent.
            txtStartTime.setBackgroundColor(0xFFFFFF);
            txtInterval.setBackgroundColor(0xFFFFFF);
            txtStartTime.setEnabled(false);
            txtInterval.setEnabled(false);

            btnCancel.setVisibility(View.VISIBLE);
        } else {
            txtTips.setVisibility(View.INVISIBLE);
            txtStart.setVisibility(View.INVISIBLE);

            txtStartTime.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
            txtInterval.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
            txtStartTime.setEnabled(true);
            txtInterval.setEnabled(true);

            btnCancel.setVisibility(View.INVISIBLE);
        }

        //初始化
        initBleManager();
        // initBleManager runs on every view creation because onDestroyView releases the previous
        // manager. refreshState then resets the search view to type 0.
        refreshState();
    }

    private void refreshState() {
        // The serial label shows the stored SN only when both the flag and a non-empty SN are
        // stored. Otherwise it shows "--" and the duration and interval labels are rebuilt from
        // preferences, e.g. "0a" shows 10 plus the hour suffix.
        boolean isMeasure = PrefsUtils.getBoolean(mContext, mUserId + "xyb_isMeasure_", false);
        String sn = PrefsUtils.readString(mContext, mUserId + "xyb_sn_measure_");
        if (isMeasure && !TextUtils.isEmpty(sn)) {
            mMeasuredSN = sn;
            txtSerial.setText(mMeasuredSN);
        } else {
            mMeasuredSN = "";
            txtSerial.setText("--");

            String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
            txtStartTime.setText(String.valueOf(Integer.parseInt(longTime, 16) + mContext.getString(R.string.bp_monitor_hour)));
            String interval = PrefsUtils.getString(mContext, mUserId + "xyb_measure_interval_", "3C");
            txtInterval.setText(String.valueOf(Integer.parseInt(interval, 16) + mContext.getString(R.string.bp_monitor_minute)));
        }

        btnVoice.setVisibility(View.INVISIBLE);
        // Every call returns the search view to type 0 and hides the voice button, so the BLE
        // error callbacks that call this leave the screen ready for a new search.
        updateViewType(0);
    }

    private void initBleManager() {
        // The listener is attached before any scan or measurement can start, so every callback
        // reaches mBleListener.
        mBleMeasureManager = new BleMeasureManager();
        mBleMeasureManager.setListener(mBleListener);
    }

    @Override
    public void onSearchClick() {
        // The tap's action depends on the current view type. Type 0 begins the Bluetooth, location
        // and permission chain that ends in a scan. Type 2 stops the scan; it is set in
        // onConnected when reconnecting to the device already recording. Type 3 starts a
        // measurement; it is set after connecting with no recording flagged, or after the
        // low-battery prompt is declined. Other types ignore the tap.
        switch (mSearchView.getViewType()) {
            case 0:
                requestBluetoothEnable();
                break;

            case 2:
                stopScan();
                break;

            case 3:
                startMeasure();
                break;

            default:
                break;
        }
    }

    /*============对应不同动作========================*/
    private void startScan() {
        // Skipped when onDestroyView has released the manager and set it to null.
        if (mBleMeasureManager != null) {
            mBleMeasureManager.startScan();
        }
    }

    private void startMeasure() {
        // Passes the raw hex strings from preferences to the manager. The third argument is false
        // here and true only when the user confirms the low-battery prompt.
        String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
        String interval = PrefsUtils.getString(mContext, mUserId + "xyb_measure_interval_", "3C");
        mBleMeasureManager.startMeasure(longTime, interval, false);
    }

    private void startMeasureWithPrompt() {
        String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
        String interval = PrefsUtils.getString(mContext, mUserId + "xyb_measure_interval_", "3C");
        mBleMeasureManager.startMeasure(longTime, interval, true);
    }
    private void stopScan() {
        mBleMeasureManager.stopScan();
    }

    private void toggleVoice() {
        // The action is chosen by comparing the button's current text with the two strings set in
        // onVoiceState. The "open" text enables voice, the "close" text disables it, and any other
        // text does nothing.
        if (btnVoice.getText().toString().equals(mContext.getString(R.string.bp_monitor_open_voice))) {
            mBleMeasureManager.setVoiceEnabled(true);
        } else if (btnVoice.getText().toString().equals(mContext.getString(R.string.bp_monitor_close_voice))) {
            mBleMeasureManager.setVoiceEnabled(false);
        }
    }

    private void disconnectDevice() {
        mBleMeasureManager.disconnect();
    }
    /*============对应不同动作========================*/

    /**
     * 测量持续时间
     */
    private void showTimePicker() {
        // Each item stores the duration as a two-digit hex string, e.g. "0a" for 10 hours, "12"
        // for 18 and "18" for 24, which later code decodes with base 16. The label is set directly
        // from the item text.
        new PickerDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.bp_monitor_time), 0xFF888888)
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_8), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "08");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_8));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_10), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "0a");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_10));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_12), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "0c");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_12));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_14), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "0e");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_14));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_16), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "10");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_16));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_18), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "12");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_18));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_20), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "14");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_20));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_22), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "16");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_22));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_hour_24), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "18");
                        txtStartTime.setText(mContext.getString(R.string.bp_monitor_time_hour_24));
                    }
                })
                .addItem("1小时测试", getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        // The one-hour test item stores "01" and writes a fixed label instead of a
                        // resource string.
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_longtime_", "01");
                        txtStartTime.setText("1小时");
                    }
                })
                .build().show();
    }

    /**
     * 测量间隔
     */
    private void showIntervalPicker() {
        // Intervals are stored as hex minutes too: "0f" is 15, "1e" is 30, "3c" is 60, and "05" is
        // the five-minute test item.
        new PickerDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.bp_monitor_measure_interval), 0xFF888888)
                .addItem(mContext.getString(R.string.bp_monitor_time_minute_15), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_interval_", "0f");
                        txtInterval.setText(mContext.getString(R.string.bp_monitor_time_minute_15));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_minute_30), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_interval_", "1e");
                        txtInterval.setText(mContext.getString(R.string.bp_monitor_time_minute_30));
                    }
                })
                .addItem(mContext.getString(R.string.bp_monitor_time_minute_60), getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_interval_", "3c");
                        txtInterval.setText(mContext.getString(R.string.bp_monitor_time_minute_60));
                    }
                })
                .addItem("5分钟测试", getResources().getColor(R.color.ios_blue), new PickerDialog.OnPickListener() {
                    @Override
                    public void onPick() {
                        PrefsUtils.putString(mContext, mUserId + "xyb_measure_interval_", "05");
                        txtInterval.setText("5分钟");
                    }
                })
                .build().show();
    }

    /**
     * 监测记录
     */
    private void startRecording() {
        //保存测量数据
        PrefsUtils.putBoolean(mContext, mUserId + "xyb_isMeasure_", true);
        // This start time is what prepareUpload later uses to drop older readings and what
        // saveMeasureRecord stores as startTime. The SN saved is whatever mMeasuredSN holds, as
        // set in onConnected.
        PrefsUtils.putLong(mContext, mUserId + "xyb_measure_time_", System.currentTimeMillis());
        PrefsUtils.putString(mContext, mUserId + "xyb_sn_measure_", mMeasuredSN);

        txtTips.setText(mContext.getString(R.string.bp_monitor_blood_pressure) + mMeasuredSN + mContext.getString(R.string.bp_monitor_monitoring));
        txtTips.setVisibility(View.VISIBLE);

        txtStart.setText(mContext.getString(R.string.bp_monitor_start_time_label) + DateUtils.formatDisplayTime(System.currentTimeMillis()));
        txtStart.setVisibility(View.VISIBLE);

        txtStartTime.setBackgroundColor(0xFFFFFF);
        txtInterval.setBackgroundColor(0xFFFFFF);
        txtStartTime.setEnabled(false);
        txtInterval.setEnabled(false);

        btnCancel.setVisibility(View.VISIBLE);

        // Once recording starts, the BLE link is dropped. refreshState then reads the flag just
        // written to show the SN, and resets the search view to 0.
        disconnectDevice();
        refreshState();
    }

    /**
     * 停止监测记录
     */
    private void stopRecording() {
        // Resetting the start time to 0 makes later filtering in prepareUpload let every reading
        // through, so onReceiveData must finish preparing the upload before calling this.
        PrefsUtils.putBoolean(mContext, mUserId + "xyb_isMeasure_", false);
        PrefsUtils.putLong(mContext, mUserId + "xyb_measure_time_", 0L);
        PrefsUtils.putString(mContext, mUserId + "xyb_sn_measure_", "");

        txtTips.setVisibility(View.INVISIBLE);
        txtStart.setVisibility(View.INVISIBLE);

        txtStartTime.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
        txtInterval.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
        txtStartTime.setEnabled(true);
        txtInterval.setEnabled(true);

        btnCancel.setVisibility(View.INVISIBLE);

        disconnectDevice();
        refreshState();
    }


    /**
     * 是否在测量中
     */
    public boolean isMeasuring() {
        // The connecting, measuring and standby view types count as busy; the cancel button acts
        // only when none of them applies.
        return isConnectingView() || isMeasuringView() || isStandbyView();
    }

    /*===========对话框相关===========*/
    private AlertDialogBuilder getAlertDialog() {
        // One dialog builder is created lazily and reused for every AlertDialogBuilder alert in
        // this fragment.
        if (null == mAlertDialog) {
            mAlertDialog = new AlertDialogBuilder(mContext).create();
        }
        return mAlertDialog;
    }
    /*===========对话框相关===========*/


    /*==========权限申请==========*/

    /**
     * 请求蓝牙设备是否可用
     */
    private void requestBluetoothEnable() {
        // Devices without BLE get a toast, and the flow stops before any system request.
        if (!mBleMeasureManager.isBleSupported()) {
            ToastUtils.show(mContext.getString(R.string.tip_bp_measure_not_support_ble));
            return;
        }
        // Request code 102. The callback does not look at resultCode; it asks the manager whether
        // Bluetooth is now on, and does nothing if it is not.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startForResult(new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                //当向用户请求启用蓝牙时，允许访问位置处于开启状态应该被请求。
                // 定位服务的访问权限只在Android 6.0或者更高版本上需要
                if (null != mBleMeasureManager && mBleMeasureManager.isBluetoothEnabled()) {
                    // On Android 6.0 and above with location services off, the user is asked to
                    // open location settings; in every other case the permission request follows
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationUtils.isLocationEnabled(mContext)) {
                        getAlertDialog()
                                .setTitle(mContext.getString(R.string.dialog_gps_title))
                                .setMessage(mContext.getString(R.string.dialog_gps_message))
                                .setPositiveButton(mContext.getString(R.string.dialog_gps_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转位置服务
                                        requestLocationSettings();
                                    }
                                }).setNegativeButton(mContext.getString(R.string.dialog_gps_cancel), null).show();
                    } else {
                        requestLocationPermission();
                    }
                }
            }
        }, intent, 102);
    }

    /**
     * 跳转位置服务设置
     */
    private void requestLocationSettings() {
        // Request code 103. On return, location is checked again, and either the permission is
        // requested or a single-button notice ends the flow.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startForResult(new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                //判断是否开启位置服务
                if (LocationUtils.isLocationEnabled(mContext)) {
                    requestLocationPermission();
                } else {
                    getAlertDialog()
                            .setTitle(mContext.getString(R.string.dialog_permissions_title))
                            .setMessage(mContext.getString(R.string.dialog_permissions_message_gps))
                            .setNegativeButton(mContext.getString(R.string.dialog_confirm), null)
                            .singleButton().show();
                }
            }
        }, intent, 103);
    }

    /**
     * 申请定位权限
     */
    private void requestLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // Rationale and denial both show a dialog whose allow button calls this method again, so
        // the request repeats for as long as the user keeps choosing allow. A grant starts the
        // scan, which ends the chain begun by requestBluetoothEnable.
        requestPermissions(new PermissionCallback() {
            @Override
            public void onRationale() {
                new AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setTitle(mContext.getString(R.string.dialog_permissions_title))
                        .setMessage(mContext.getString(R.string.dialog_permissions_message))
                        .setNegativeButton(mContext.getString(R.string.dialog_permissions_refuse), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(mContext.getString(R.string.dialog_permissions_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestLocationPermission();
                    }
                }).show();
            }

            @Override
            public void onGranted(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        startScan();
                        break;
                }
            }

            @Override
            public void onDenied(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        new AlertDialog.Builder(mContext)
                                .setCancelable(false)
                                .setTitle(mContext.getString(R.string.dialog_permissions_title))
                                .setMessage(mContext.getString(R.string.dialog_permissions_message))
                                .setNegativeButton(mContext.getString(R.string.dialog_permissions_refuse), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(mContext.getString(R.string.dialog_permissions_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestLocationPermission();
                            }
                        }).show();
                        break;
                }
            }

        }, permissions);
    }
    /*==========权限申请==========*/

    /**
     * 蓝牙监测回调
     */
    private BleMeasureListener mBleListener = new BleMeasureListener() {
        @Override
        public void onBleNotOpen() {
            //蓝牙未开启
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_open_ble));
            // Errors that happen before a connection only reset the view type to 0, without
            // disconnecting or touching the stored state.
            updateViewType(0);
        }

        @Override
        public void onDeviceNotFound() {
            //未找到设备
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_not_found_device));
            updateViewType(0);
        }

        // A finished scan moves the view to type 4, the same type onConnecting sets.
        @Override
        public void onScanFinished() {
            //搜索结束
            updateViewType(4);
        }

        @Override
        public void onConnectFailed() {
            //蓝牙连接失败
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_connect_fail));
            // Failures after a connection attempt disconnect and fully reset the screen through
            // refreshState.
            disconnectDevice();
            refreshState();
        }

        @Override
        public void onDiscoverServices() {
            // After services are found, the view returns to type 0 and the voice button is hidden;
            // later callbacks move it on.
            refreshState();
        }

        @Override
        public void onNoData() {
            //接收不到数据
            disconnectDevice();
            refreshState();
        }

        @Override
        public void onModelError() {
            //血压计型号错误
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_series_error));
            disconnectDevice();
            refreshState();
        }

        @Override
        public void onSerialNumber(String serialNumber) {
            // Only stored here. onConnected reads it, so the serial must arrive before the
            // connection callback for the SN comparison there to match.
            mDeviceSN = serialNumber;
        }

        @Override
        public void onConnected() {
            //是否需要持续
            boolean isMeasure = PrefsUtils.getBoolean(mContext, mUserId + "xyb_isMeasure_", false);
            // With a recording flagged, reconnecting is accepted only for the device whose SN was
            // stored. A match shows type 2, and a mismatch shows a notice and disconnects. Without
            // a recording, the connected device becomes current and type 3 lets the user start
            // measuring.
            if (isMeasure) {
                //和设备号是否对应
                String deviceId = mDeviceSN;
                String LastdeviceId = PrefsUtils.readString(mContext, mUserId + "xyb_sn_measure_");
                if (LastdeviceId.equals(deviceId)) {
                    //持续中
                    mMeasuredSN = mDeviceSN;
                    txtSerial.setText(mMeasuredSN);
                    updateViewType(2);
                } else {
                    getAlertDialog()
                            .setTitle(mContext.getString(R.string.tip_bp_monitor_standby_dialog_title))
                            .setMessage(mContext.getString(R.string.tip_bp_monitor_standby_dialog_msg))
                            .setNegativeButton(mContext.getString(R.string.tip_bp_monitor_standby_dialog_confirm), null)
                            .singleButton().show();
                    disconnectDevice();
                    refreshState();
                }
            } else {
                mMeasuredSN = mDeviceSN;
                txtSerial.setText(mMeasuredSN);
                updateViewType(3);
            }
        }

        @Override
        public void onStandby() {
            //待机
            updateViewType(5);
        }

        @Override
        public void onConnecting() {
            //连接
            updateViewType(4);
        }

        @Override
        public void onVoiceState(boolean isOpened) {
            //是否开启语音
            btnVoice.setVisibility(View.VISIBLE);
            // The button text names what the next tap does: "close" when voice is on and "open"
            // when it is off. toggleVoice depends on these exact strings.
            btnVoice.setText(isOpened ? mContext.getString(R.string.bp_monitor_close_voice) : mContext.getString(R.string.bp_monitor_open_voice));
        }

        @Override
        public void onMeasureStarted() {
            // The device confirming the start is what marks recording in preferences and locks the
            // settings.
            startRecording();
        }

        @Override
        public void onMeasureStopped() {
            stopRecording();
        }

        @Override
        public void onMeasureOverTime() {
            //是否继续持续测量数据
            String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
            // The hours shown in the prompt are decoded from hex, e.g. "0c" shows 12H. Choosing
            // yes restarts recording with a fresh start time, and choosing no clears it.
            String longTimeStr = (Integer.parseInt(longTime, 16) + "H");
            getAlertDialog()
                    .setMessage(mContext.getString(R.string.tip_bp_monitor_over_time_dialog_msg) + longTimeStr)
                    .setPositiveButton(mContext.getString(R.string.tip_bp_monitor_over_time_dialog_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRecording();
                        }
                    }).setNegativeButton(mContext.getString(R.string.tip_bp_monitor_over_time_dialog_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecording();
                }
            }).show();
        }

        @Override
        public void onReceiveData(List<BPMData> list) {
            //接收数据
            String longTime = PrefsUtils.getString(mContext, mUserId + "xyb_measure_longtime_", "18");
            String interval = PrefsUtils.getString(mContext, mUserId + "xyb_measure_interval_", "3C");
            // All three values are read before stopRecording clears the stored SN and start time;
            // this local SN shadows the field of the same name.
            String mMeasuredSN = PrefsUtils.getString(mContext, mUserId + "xyb_sn_measure_", "");

            //上传数据
            prepareUpload(longTime, interval, mMeasuredSN, list);
            //记录状态改为待测量
            stopRecording();
        }

        @Override
        public void onDisconnected() {
            //蓝牙异常断开
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_disconnect));
            // An unexpected disconnect shows a toast and resets the screen like the other link
            // errors.
            disconnectDevice();
            refreshState();
        }

        @Override
        public void onLowBatteryPrompt() {
            //电量过低提醒
            getAlertDialog()
                    .setMessage(mContext.getString(R.string.tip_bp_monitor_energy_dialog_msg))
                    .setPositiveButton(mContext.getString(R.string.tip_bp_monitor_energy_dialog_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming retries the measurement with the third argument set to
                            // true; cancelling returns to type 3 so the user can start again.
                            startMeasureWithPrompt();
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.tip_bp_monitor_energy_dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateViewType(3);
                        }
                    }).show();
        }

        @Override
        public void onLowBattery() {
            // Unlike the prompt variant, this only warns the user and returns to type 3.
            ToastUtils.show(mContext.getString(R.string.tip_bp_monitor_energy_low));
            updateViewType(3);
        }
    };

    @Override
    public void onClick(View v) {
        // Picker taps only arrive while the labels are enabled, and they are enabled only when no
        // recording is flagged.
        if (v.getId() == R.id.txt_start_time) {
            showTimePicker();
        } else if (v.getId() == R.id.txt_interval) {
            showIntervalPicker();
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel is ignored while busy. Otherwise it clears the stored recording, disconnects,
            // resets the view and shows a confirmation dialog.
            if (!isMeasuring()) {
                stopRecording();
                getAlertDialog().setTitle(mContext.getString(R.string.bp_monitor_dialog_title)).setMessage(mContext.getString(R.string.bp_monitor_dialog_message)).setNegativeButton(mContext.getString(R.string.bp_monitor_dialog_confirm), null).singleButton().show();
            }
        } else if (v.getId() == R.id.btn_voice) {
            toggleVoice();
        }
    }
}
