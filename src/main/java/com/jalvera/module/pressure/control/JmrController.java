/*
 * Handles one connected blood-pressure monitor model over BLE, which BloodPressureController
 * creates for devices named "BPM-188". setDevice subscribes to notifications; once they are
 * enabled and 500 ms have passed, the device MAC is taken as the serial number and the listener
 * gets onSerialNumber and onConnected. Commands are fixed hex frames written to one
 * characteristic, and replies arriving as notifications are parsed by parseResponse. BLE callbacks
 * only post handler messages, so dispatchMessage makes all listener calls, and the measuring flag
 * decides whether stopMeasure sends anything.
 */
package com.jalvera.module.pressure.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.pressure.data.BDKPressureData;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class JmrController implements MeasurementController {

    /**
     * Service and characteristic UUIDs in the Bluetooth base-UUID form; commands go to UUID_WRITE
     * and replies arrive on UUID_NOTIFY.
     */
    private static final String UUID_SERVICE = "000018f0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_WRITE = "00002af1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_NOTIFY = "00002af0-0000-1000-8000-00805f9b34fb";
    /**
     * Complete command frames sent unchanged through HexUtil.hexStringToBytes; nothing in them is
     * computed at run time.
     */
    private static final String CMD_SPEAKER_OPEN = "0240dc01a439";
    private static final String CMD_SPEAKER_CLOSE = "0240dc01a33e";
    private static final String CMD_START_MEASURE = "0240dc01a13c";
    private static final String CMD_STOP_MEASURE = "0240dc01a23f";

    /**
     * Message codes for this controller's own handler; values shared with BloodPressureController
     * do not collide because each class posts to its own handler.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_MEASURE_REQUESTED = 3;
    private static final int MSG_CONNECT_FAIL = 20;
    private static final int MSG_COMMAND_FAIL = 22;
    private static final int MSG_GET_SERIES = 23;
    private static final int MSG_SERIES_READ = 24;
    private static final int MSG_GET_SERIES_FAIL = 25;
    private static final int MSG_SERIES_READY = 26;
    private static final int MSG_READ_FAIL = 27;
    private static final int MSG_START_MEASURE_SUCCESS = 34;
    private static final int MSG_STOP_MEASURE_SUCCESS = 35;
    private static final int MSG_SPEAKER_STATE = 36;
    private static final int MSG_MEASURE_RESULT = 37;
    private static final int MSG_MEASURE_FAIL = 38;
    private static final int MSG_DEVICE_ERROR = 39;
    private static final int MSG_DEVICE_NOT_READY = 40;

    private final JmrMessageHandler handler = new JmrMessageHandler(this);

    /**
     * The weak reference keeps queued messages from holding the controller; messages for a
     * collected controller are dropped.
     */
    private static final class JmrMessageHandler extends Handler {

        private final WeakReference<JmrController> controller;

        JmrMessageHandler(JmrController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            JmrController c = this.controller.get();
            if (c == null) {
                return;
            }
            c.dispatchMessage(msg);
        }

    }

    /**
     * Only one listener is kept; setSecondListener, configure and fetchRecords do nothing for this model.
     */
    private PressureMeasureListener listener = null;

    /**
     * Set true when a start or stop command is sent and cleared by the device's stop confirmation
     * or by disconnect; stopMeasure sends nothing while it is false.
     */
    private boolean measuring = false;

    /**
     * Null until setDevice; querySeries and getSerialNumber dereference it.
     */
    private BleDevice device = null;

    private void sendMessage(int what, @Nullable Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    private void sendMessageDelayed(int what, @Nullable Object obj, long delay) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs on the handler's looper and is the only place the listener is called, with a null check
     * before each call.
     */
    private void dispatchMessage(Message msg) {

        switch (msg.what) {
            case MSG_CONNECTING:
                if (listener != null) {
                    listener.onMeasuring();
                }
                break;
            // Posted before the start frame is written, so onMeasureStarted arrives even when the
            // write then fails and onConnectFailed follows.
            case MSG_MEASURE_REQUESTED: {
                if (listener != null) {
                    listener.onMeasureStarted();
                }
            }
            break;
            case MSG_CONNECT_FAIL: {
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
            break;
            // A failed command write is reported to the listener as a connection failure.
            case MSG_COMMAND_FAIL: {
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
            break;
            // Handshake chain: MSG_GET_SERIES runs querySeries, which posts MSG_SERIES_READ, whose
            // sendSeries posts MSG_SERIES_READY, so each step runs as a separate handler message.
            case MSG_GET_SERIES: {
                querySeries();
            }
            break;
            case MSG_SERIES_READ: {
                sendSeries((String) msg.obj);
            }
            break;
            case MSG_GET_SERIES_FAIL: {
                if (listener != null) {
                    listener.onSeriesError();
                }
            }
            break;
            // onConnected fires only here, after the series value (the device MAC) has been delivered.
            case MSG_SERIES_READY: {
                String mac = (String) msg.obj;
                if (listener != null) {
                    listener.onSerialNumber(mac);
                    listener.onConnected();
                }
            }
            break;
            case MSG_READ_FAIL: {
                if (listener != null) {
                    listener.onSeriesError();
                }
            }
            break;
            // Only logged; readings arrive later as notifications handled by parseResponse.
            case MSG_START_MEASURE_SUCCESS: {
                LogUtils.debug("JMRController", "开启测量成功");
            }
            break;
            // Posted from parseResponse when the device confirms the stop, which is what clears
            // measuring.
            case MSG_STOP_MEASURE_SUCCESS: {
                LogUtils.debug("JMRController", "停止测量成功");
                measuring = false;
                if (listener != null) {
                    listener.onStopped();
                }
            }
            break;
            case MSG_SPEAKER_STATE: {
                // Unboxes the Boolean that parseResponse posted.
                boolean isOn = (boolean) msg.obj;
                if (listener != null) {
                    listener.onSpeakerState(isOn);
                }
            }
            break;
            case MSG_MEASURE_RESULT: {
                BDKPressureData data = (BDKPressureData) msg.obj;
                if (listener != null) {
                    listener.onRealtimePressure(data);
                }
            }
            break;
            // The case falls through, so a failed measurement reports both onFinished and
            // onStopped.
            case MSG_MEASURE_FAIL: {
                if (listener != null) {
                    listener.onFinished();
                }
            }
            // 不再break
            case MSG_DEVICE_NOT_READY: {
                if (listener != null) {
                    listener.onStopped();
                }
            }
            break;
            case MSG_DEVICE_ERROR: {
                if (listener != null) {
                    listener.onFinished();
                }
            }
            break;
        }

    }

    private void sendSeries(String mac) {
        // 使用MAC作为序列标识
        sendMessage(MSG_SERIES_READY, mac);
    }

    /**
     * Accepts only frames with header 0x02 and more than 5 bytes; byte 3 picks the frame kind and
     * byte 4 a sub-value. Kind 1 reports speaker state (0 off, 1 on), kind 3 only logs the battery
     * level, and kind 12 carries a result; other kinds are ignored.
     */
    private void parseResponse(byte[] raw) {
        String hexString;
        // 只处理固定头为0x02的数据
        int header = raw[0] & 0xFF;
        if (header != 0x02 || raw.length <= 5) {
            return;
        }
        int kind = raw[3] & 0xFF;
        switch (kind) {
            case 1:
                int value = raw[4] & 0xFF;
                switch (value) {
                    case 0: {
                        LogUtils.debug("JMRController", "解析状态：语音关");
                        sendMessage(MSG_SPEAKER_STATE, false);
                    }
                    break;
                    case 1: {
                        LogUtils.debug("JMRController", "解析状态：语音开");
                        sendMessage(MSG_SPEAKER_STATE, true);
                    }
                    break;
                    default:
                        LogUtils.debug("JMRController", "解析状态：无法解析出语音开关");
                }
                break;
            case 3:
                // 电量值: raw[6]
                LogUtils.debug("JMRController", "电量值：" + BloodPressureProtocol.parseBatteryLevel(raw));
                break;
            case 12:
                // With byte 4 = 28 the reading is systolic byte 6, diastolic byte 8 and pulse byte
                // 12, so the frame needs 13 bytes; byte 6 = 0x78 reads as 120. With byte 4 = 60
                // the measurement ended without a reading.
                int result = raw[4] & 0xFF;
                switch (result) {
                    case 28:
                        float systolic, diastolic, pulse;
                        try {
                            hexString = HexUtil.formatHexString(new byte[]{raw[6]});
                            systolic = Integer.parseInt(hexString, 16);
                            hexString = HexUtil.formatHexString(new byte[]{raw[8]});
                            diastolic = Integer.parseInt(hexString, 16);
                            hexString = HexUtil.formatHexString(new byte[]{raw[12]});
                            pulse = Integer.parseInt(hexString, 16);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            sendMessage(MSG_MEASURE_FAIL, null);
                            // This break leaves the result switch, so no reading is posted after a
                            // parse failure.
                            break;
                        }
                        BDKPressureData data = new BDKPressureData();
                        data.setSystolic(systolic);
                        data.setDiastolic(diastolic);
                        data.setPulseRate(pulse);
                        // The timestamp is the time the frame was received, not a time sent by the
                        // device.
                        data.setCalendar(Calendar.getInstance());
                        sendMessage(MSG_MEASURE_RESULT, data);
                        LogUtils.debug("JMRController", "测量成功："
                                + "systolic:" + systolic + "," + "diastolic:" + diastolic + "," + "pulseRate:" + pulse);
                        break;
                    case 60:
                        LogUtils.debug("JMRController", "测量失败：" + (raw.length >= 13 ? String.valueOf(raw[12]) : ""));
                        // Example: byte 12 = 0x14 posts MSG_STOP_MEASURE_SUCCESS, so measuring is
                        // cleared and onStopped fires. Any other value, or a frame under 13 bytes,
                        // posts MSG_MEASURE_FAIL, giving onFinished and onStopped.
                        if (raw.length < 13 || (raw[12] & 0xFF) != 0x14) {
                            sendMessage(MSG_MEASURE_FAIL, null);
                        } else {
                            // 下标12为0x14时视为测量已停止
                            sendMessage(MSG_STOP_MEASURE_SUCCESS, null);
                        }
                        break;
                }
                break;
        }
    }

    private boolean isBluetoothReady() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * True only while BleManager reports this device as connected.
     */
    private boolean isDeviceReady() {
        return BleManager.getInstance().isConnected(device);
    }

    /**
     * Posts MSG_CONNECTING first, so the listener hears onMeasuring before the notify result; a
     * notify failure ends with onConnectFailed.
     */
    private void subscribeNotify() {
        LogUtils.debug("JMRController", "notify2AF0");
        sendMessage(MSG_CONNECTING, null);
        BleManager.getInstance().notify(device, UUID_SERVICE, UUID_NOTIFY,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifyFailure(BleException e) {
                        LogUtils.debug("JMRController", "notify2AF0 fail: " + e.toString());
                        sendMessage(MSG_CONNECT_FAIL, null);
                    }

                    @Override
                    public void onNotifySuccess() {
                        LogUtils.debug("JMRController", "notify2AF0 success");
                        // Waits 500 ms after notifications are enabled before starting the serial
                        // step.
                        sendMessageDelayed(MSG_GET_SERIES, null, 500);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Called from the BLE library; parseResponse only posts messages, so no
                        // listener code runs here.
                        parseResponse(data);
                    }
                });
    }

    /**
     * An empty MAC ends the handshake with onSeriesError, so onConnected never fires.
     */
    private void querySeries() {
        String mac = device.getMac();
        if (TextUtils.isEmpty(mac)) {
            LogUtils.debug("JMRController", "getSeries send fail");
            sendMessage(MSG_GET_SERIES_FAIL, null);
        } else {
            LogUtils.debug("JMRController", "getSeries send success");
            sendMessage(MSG_SERIES_READ, mac);
        }
    }

    /**
     * Posts MSG_MEASURE_REQUESTED and sets measuring before writing, so measuring stays true even
     * if the write fails and a later stopMeasure still sends the stop frame.
     */
    private void sendStartCommand() {
        LogUtils.debug("JMRController", "startMeasure");
        // 开始测量
        sendMessage(MSG_MEASURE_REQUESTED, null);
        measuring = true;
        BleManager.getInstance().write(device,
                UUID_SERVICE,
                UUID_WRITE,
                HexUtil.hexStringToBytes(CMD_START_MEASURE),
                new BleWriteCallback() {
                    @Override
                    public void onWriteFailure(BleException e) {
                        LogUtils.error("JMRController", "startMeasure send fail: " + e.toString());
                        sendMessage(MSG_COMMAND_FAIL, null);
                    }

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("JMRController", "startMeasure write success");
                        sendMessageDelayed(MSG_START_MEASURE_SUCCESS, null, 500);
                    }
                });
    }

    private void sendStopCommand() {
        LogUtils.debug("JMRController", "stopMeasure");
        // measuring remains true after the stop write; only the device's stop confirmation or
        // disconnect clears it.
        measuring = true;
        BleManager.getInstance().write(device, UUID_SERVICE, UUID_WRITE,
                HexUtil.hexStringToBytes(CMD_STOP_MEASURE), new BleWriteCallback() {
                    @Override
                    public void onWriteFailure(BleException e) {
                        LogUtils.error("JMRController", "stopMeasure write fail: " + e.toString());
                        sendMessage(MSG_COMMAND_FAIL, null);
                    }

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Write success is only logged; completion of the stop is reported when
                        // the device's notification arrives.
                        LogUtils.debug("JMRController", "stopMeasure write success");
                    }
                });
    }

    @Override
    public void setListener(PressureMeasureListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the handshake at once. Its results go through the handler, so a listener set right
     * after this call in the same handler callback, as BloodPressureController does, still
     * receives them.
     */
    @Override
    public void setDevice(@NonNull BleDevice device) {
        this.device = device;
        subscribeNotify();
    }

    @Override
    public void configure(String duration, String interval, boolean continuous) {

    }

    /**
     * Without Bluetooth or a connection this reports onStopped through MSG_DEVICE_NOT_READY.
     * Otherwise the write outcome is only logged, and the speaker state reaches the listener only
     * if the device replies with a kind-1 frame.
     */
    @Override
    public void setSpeakerEnabled(boolean enable) {
        if (!isBluetoothReady() || !isDeviceReady()) {
            sendMessage(MSG_DEVICE_NOT_READY, null);
            return;
        }
        String command = enable ? CMD_SPEAKER_OPEN : CMD_SPEAKER_CLOSE;
        BleManager.getInstance().write(device, UUID_SERVICE, UUID_WRITE,
                HexUtil.hexStringToBytes(command), new BleWriteCallback() {
                    @Override
                    public void onWriteFailure(BleException e) {
                        LogUtils.debug("JMRController", "setSpkOnOff send fail:" + e.toString());
                    }

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("JMRController", "setSpkOnOff send success");
                    }
                });
    }

    @Override
    public boolean isMeasuring() {
        return false;
    }

    /**
     * Returns the MAC; it requires setDevice to have been called.
     */
    @Override
    public String getSerialNumber() {
        return device.getMac();
    }

    @Override
    public void setSecondListener(PressureMeasureListener listener) {

    }

    @Override
    public boolean isSpeakerOn() {
        return false;
    }

    /**
     * Checks Bluetooth and the connection first; a failed check reports onStopped instead of
     * sending the start frame.
     */
    @Override
    public void startMeasure() {
        if (!isBluetoothReady() || !isDeviceReady()) {
            sendMessage(MSG_DEVICE_NOT_READY, null);
            return;
        }
        sendStartCommand();
    }

    /**
     * Unlike startMeasure, an unready device returns silently here with no listener call.
     */
    @Override
    public void stopMeasure() {
        if (!isBluetoothReady() || !isDeviceReady()) {
            return;
        }
        // 未开始测量时，避免调用停止指令
        if (!measuring) {
            return;
        }
        sendStopCommand();
    }

    @Override
    public void fetchRecords() {

    }

    /**
     * Clearing measuring first means a later stopMeasure sends no stop frame to the disconnected
     * device.
     */
    @Override
    public void disconnect() {
        // 停止记录测量状态
        measuring = false;
        BleManager.getInstance().disconnect(device);
    }

    /**
     * Drops the listener and all queued messages, including a pending delayed MSG_GET_SERIES, so
     * the handshake stops reporting; the device is not disconnected here.
     */
    @Override
    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
