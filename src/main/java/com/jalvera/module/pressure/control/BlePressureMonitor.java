/*
 * Runs a blood pressure cuff over BLE through the FastBle BleManager. Commands go as hex frames to
 * characteristic FFF2 of service FFF0, and that characteristic's notifications come back to
 * parseResponse, while live readings arrive as indications on the standard 2A35 characteristic.
 * Each BLE callback only posts a message to a WeakHandler, and dispatchMessage then either passes
 * the event to the primary and secondary listeners or starts the next step, so connecting runs as
 * a chain: setDevice, FFF2 notify, series request, time set, status request, onConnected. Delayed
 * messages serve as timeouts that a matching reply removes before they fire. startMeasure and the
 * non-continuous branch of configure read voltage, which only a status reply sets and which is 0
 * before it, so measuring is refused until the chain has reached the status step.
 */
package com.jalvera.module.pressure.control;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.pressure.data.BDKPressureData;
import com.jalvera.module.pressure.database.PressureDatabase;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a blood pressure monitor over BLE and reports results to up to two listeners.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlePressureMonitor implements MeasurementController {
    /**
     * Codes carried in Message.what; dispatchMessage maps each to listener callbacks or to the
     * next protocol step, and the names do not always say which: MSG_WRT_FFF2 ends in
     * onConnectFailed and serves both as the FFF2 notify failure and as the status-reply timeout,
     * MSG_NTFY_2A35 reports a failed 2A36 notify or 2A35 indicate through onUuid, and
     * MSG_DEVICE_UNAVAILABLE is also posted after a deliberate stopMeasure.
     */
    private static final int MSG_COMMAND_START = 0x01;
    private static final int MSG_MEASURE_PREPARE = 0x03;
    private static final int MSG_WRT_FFF2 = 0x14;
    private static final int MSG_NTFY_2A35 = 0x16;
    private static final int MSG_GET_SERIES = 0x17;
    private static final int MSG_SEND_GET_SUCCESS_ACK = 0x18;
    private static final int MSG_GET_ERROR = 0x19;
    private static final int MSG_GET_SUCCESS = 0x1A;
    private static final int MSG_TIME_SET_OVERRUN = 0x1B;
    private static final int MSG_TIME_SET_SUCCESS = 0x1C;
    private static final int MSG_STATUS_SUCCESS = 0x1D;
    private static final int MSG_DEVICE_UNAVAILABLE = 0x1E;
    private static final int MSG_ENABLE_2A35_NTFY = 0x21;
    private static final int MSG_MEASURE_FAILURE = 0x22;
    private static final int MSG_MEASURE_RESULT = 0x23;
    private static final int MSG_RECORD_SYNC = 0x31;
    private static final int MSG_MONITOR_COMMAND_SENT = 0x32;
    private static final int MSG_MONITOR_START_SUCCESS = 0x33;
    private static final int MSG_START_MONITOR_ERROR = 0x34;
    private static final int MSG_MONITOR_TIMEOUT = 0x35;
    private static final int MSG_GET_RECORD_RESULT = 0x36;
    private static final int MSG_SET_SPEAKER = 0x41;
    private static final int MSG_ENERGY_LOW = 0x42;
    private static final int MSG_ENERGY_INSUFFICIENT = 0x43;
    /**
     * FFF0/FFF2 carry the command channel that this class both writes and subscribes to; 0x1810,
     * 0x2A35 and 0x2A36 are the Bluetooth SIG Blood Pressure service and its Blood Pressure
     * Measurement and Intermediate Cuff Pressure characteristics, used here by indicate and notify
     * respectively.
     */
    private static final String UUID_SERVICE_FFF0 = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_FFF2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String UUID_SERVICE_BP = "00001810-0000-1000-8000-00805f9b34fb";
    private static final String UUID_2A35 = "00002a35-0000-1000-8000-00805f9b34fb";
    private static final String UUID_2A36 = "00002a36-0000-1000-8000-00805f9b34fb";
    // 指令帧：55 AA 总长 指令 [数据] 校验（前面各字节之和的低8位）
    private static final String CMD_GET_SERIES = "55AA05B1B5";
    /**
     * The fixed commands are written as-is through HexUtil.hexStringToBytes; only the monitor
     * frame and the time frame are assembled at run time.
     */
    private static final String CMD_GET_STATUS = "55AA05BCC0";
    private static final String CMD_SPEAKER_OPEN = "55AA06BD01C3";
    private static final String CMD_SPEAKER_CLOSE = "55AA06BD00C2";
    private static final String CMD_GET_RECORD = "55AA05BABE";
    private static final String CMD_RECORD_ACK = "55AA06BA01C0";
    private static final String CMD_LAST_RECORD_ACK = "55AA06BA00BF";
    private static final String CMD_MEASURE_ACK = "55AA05B3B7";

    /**
     * Holds the controller only weakly, so timeouts queued up to 8 seconds ahead do not keep a
     * discarded controller alive; once it has been collected, arriving messages are silently
     * dropped. The no-argument Handler constructor binds it to the Looper of the thread that
     * builds BlePressureMonitor, so every dispatchMessage call, and with it every listener
     * callback, runs on that thread.
     */
    private static final class WeakHandler extends Handler {
        private final WeakReference<BlePressureMonitor> controllerRef;

        WeakHandler(BlePressureMonitor controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            BlePressureMonitor controller = controllerRef.get();
            if (controller != null) {
                controller.dispatchMessage(msg);
            }
        }
    }

    /**
     * Looks up a battery percentage in the energy table of PressureDatabase by exact voltage
     * match, using the float as Java prints it, so 4.2f becomes the clause "voltage = 4.2". A
     * negative voltage gives 0; a missing database or no matching row gives 100, so an unlisted
     * voltage counts as full. Only the first matching row is read, and the cursor, database and
     * helper are closed before returning when the database opened.
     */
    private float voltageToPercent(float voltage) {
        float percent;
        if (voltage < 0) {
            percent = 0.0f;
        } else {
            PressureDatabase helper = new PressureDatabase(BaseApplication.getContext());
            helper.open();
            SQLiteDatabase db = helper.getDatabase();
            if (db != null) {
                String sql = "select percent from energy where voltage = " + voltage;
                LogUtils.debug("TSBController", "" + sql);
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToNext()) {
                    percent = Float.parseFloat(cursor.getString(cursor.getColumnIndex("percent")));
                } else {
                    percent = 100;
                }

                cursor.close();
                db.close();
                helper.close();
            } else {
                percent = 100.0f;
            }
        }
        return percent;
    }

    /**
     * Frame fields handed to BloodPressureProtocol.buildCommand by setTime; the first four entries
     * are fixed and the remaining seven start empty. The constructor assigns an equal array again.
     */
    private String[] timeFields = {"55", "AA", "0B", "B2",
            "", "", "", "", "", "", ""};
    /**
     * Cancels every queued message with this code; parseResponse uses it to disarm a timeout once
     * the matching reply has arrived.
     */
    private void removeMessage(int messageId) {
        handler.removeMessages(messageId);
    }

    /**
     * Appends to the handler queue so that work started inside BLE callbacks, listener calls and
     * follow-up commands alike, runs in posting order on the handler's thread. A null obj leaves
     * the pooled message's obj unset.
     */
    private void sendMessage(int id, @Nullable Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = id;
        if (obj != null) {
            msg.obj = obj;
        }

        handler.sendMessage(msg);
    }

    /**
     * Like sendMessage but delivered after delayMillis; the 8000 ms calls form the reply timeouts,
     * which fire unless removeMessage cancels them first.
     */
    private void sendMessageDelayed(int id, @Nullable Object obj, long delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = id;
        if (obj != null) {
            msg.obj = obj;
        }

        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Runs on the handler's thread for each posted code. Event codes call the same callback on
     * primaryListener and then on secondaryListener, skipping an empty slot; step codes
     * (MSG_GET_SERIES, MSG_SEND_GET_SUCCESS_ACK, MSG_TIME_SET_SUCCESS, MSG_ENABLE_2A35_NTFY) call
     * the next protocol method instead, and MSG_GET_SUCCESS does both. Unknown codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_COMMAND_START:
                if (primaryListener != null) {
                    primaryListener.onBusy();
                }

                if (secondaryListener != null) {
                    secondaryListener.onBusy();
                }

                break;
            case MSG_MEASURE_PREPARE:
                if (primaryListener != null) {
                    primaryListener.onMeasureStarted();
                }

                if (secondaryListener != null) {
                    secondaryListener.onMeasureStarted();
                }

                break;
            case MSG_WRT_FFF2:
                if (primaryListener != null) {
                    primaryListener.onConnectFailed();
                }

                if (secondaryListener != null) {
                    secondaryListener.onConnectFailed();
                }

                break;
            case MSG_NTFY_2A35:
                if (primaryListener != null) {
                    primaryListener.onUuid();
                }

                if (secondaryListener != null) {
                    secondaryListener.onUuid();
                }

                break;
            case MSG_GET_SERIES:
                requestSeries();
                break;
            case MSG_SEND_GET_SUCCESS_ACK:
                // Uses the ackPayload field rather than msg.obj, which holds the same string when
                // parseResponse posts it.
                postPayload(ackPayload);
                break;
            case MSG_GET_ERROR:
                if (primaryListener != null) {
                    primaryListener.onSeriesError();
                }

                if (secondaryListener != null) {
                    secondaryListener.onSeriesError();
                }

                break;
            case MSG_GET_SUCCESS:
                if (primaryListener != null) {
                    // The serial text is reported before setTime starts the next step, so within
                    // one connect chain onSerialNumber comes before onConnected.
                    primaryListener.onSerialNumber(ackPayload);
                }

                if (secondaryListener != null) {
                    secondaryListener.onSerialNumber(ackPayload);
                }

                setTime();
                break;
            case MSG_TIME_SET_OVERRUN:
                if (primaryListener != null) {
                    primaryListener.onOverTime();
                }

                if (secondaryListener != null) {
                    secondaryListener.onOverTime();
                }

                break;
            case MSG_TIME_SET_SUCCESS:
                // setTime posts this on write success and on write failure alike, so the chain
                // reaches the status request either way.
                requestStatus();
                break;
            case MSG_STATUS_SUCCESS:
                if (primaryListener != null) {
                    primaryListener.onConnected();
                }

                if (secondaryListener != null) {
                    secondaryListener.onConnected();
                }

                break;
            // Posted when Bluetooth is off or the device is disconnected at a public call, and
            // also after stopMeasure, so listeners get onStopped in both cases.
            case MSG_DEVICE_UNAVAILABLE:
                if (primaryListener != null) {
                    primaryListener.onStopped();
                }

                if (secondaryListener != null) {
                    secondaryListener.onStopped();
                }

                break;
            case MSG_ENABLE_2A35_NTFY:
                enableMeasureIndicate();
                break;
            case MSG_MEASURE_FAILURE:
                if (primaryListener != null) {
                    primaryListener.onFinished();
                }

                if (secondaryListener != null) {
                    secondaryListener.onFinished();
                }
                // falls through: the listeners also receive the (null) result
            case MSG_MEASURE_RESULT:
                // msg.obj is null when this is reached through MSG_MEASURE_FAILURE, so
                // onRealtimePressure has to accept a null reading.
                BDKPressureData pressureData = (BDKPressureData) msg.obj;

                if (primaryListener != null) {
                    primaryListener.onRealtimePressure(pressureData);
                }

                if (secondaryListener != null) {
                    secondaryListener.onRealtimePressure(pressureData);
                }

                break;
            case MSG_RECORD_SYNC:
                if (primaryListener != null) {
                    primaryListener.onMeasureFinished();
                }

                if (secondaryListener != null) {
                    secondaryListener.onMeasureFinished();
                }

                break;
            case MSG_MONITOR_COMMAND_SENT:
                if (primaryListener != null) {
                    primaryListener.onMeasureStarted();
                }

                if (secondaryListener != null) {
                    secondaryListener.onMeasureStarted();
                }

                break;
            case MSG_MONITOR_START_SUCCESS:
                if (primaryListener != null) {
                    primaryListener.onMonitorStarted();
                }

                if (secondaryListener != null) {
                    secondaryListener.onMonitorStarted();
                }

                break;
            case MSG_START_MONITOR_ERROR:
                if (primaryListener != null) {
                    primaryListener.onConnectFailed();
                }

                if (secondaryListener != null) {
                    secondaryListener.onConnectFailed();
                }

                break;
            case MSG_MONITOR_TIMEOUT:
                if (primaryListener != null) {
                    primaryListener.onOverTime();
                }

                if (secondaryListener != null) {
                    secondaryListener.onOverTime();
                }
                break;
            case MSG_GET_RECORD_RESULT: {
                // This is the live records list and not a copy: the next requestRecords clears the
                // very list the listeners received.
                List list = (List) msg.obj;
                if (primaryListener != null) {
                    primaryListener.onMeasureResult(list);
                }

                if (secondaryListener != null) {
                    secondaryListener.onMeasureResult(list);
                }

                break;
            }
            case MSG_SET_SPEAKER:
                if (primaryListener != null) {
                    // Reports the speakerOn field, which parseResponse sets just before posting
                    // this code, rather than the Boolean in msg.obj.
                    primaryListener.onSpeakerState(speakerOn);
                }

                if (secondaryListener != null) {
                    secondaryListener.onSpeakerState(speakerOn);
                }

                break;
            case MSG_ENERGY_LOW:
                if (primaryListener != null) {
                    primaryListener.onLowEnergy();
                }

                if (secondaryListener != null) {
                    secondaryListener.onLowEnergy();
                }

                break;
            case MSG_ENERGY_INSUFFICIENT:
                if (primaryListener != null) {
                    primaryListener.onEnergyTooLow();
                }

                if (secondaryListener != null) {
                    secondaryListener.onEnergyTooLow();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Acknowledges a received measurement on FFF2, then publishes the reading and clears measuring
     * whether the write succeeds or fails, so a lost acknowledgement never holds back the result.
     * The 2A35 indication stays subscribed afterwards.
     */
    private void sendMeasureAck(BDKPressureData pressure) {
        LogUtils.debug("TSBController","sendMeasureACK");

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_MEASURE_ACK), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","sendMeasureACK send success");
                        sendMessage(MSG_MEASURE_RESULT, pressure);
                        measuring = false;
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","sendMeasureACK send fail");
                        sendMessage(MSG_MEASURE_RESULT, pressure);
                        measuring = false;
                    }
                });
    }

    /**
     * Advances the series step to MSG_GET_SUCCESS, which reads ackPayload and not this argument.
     */
    private void postPayload(String payload) {
        sendMessage(MSG_GET_SUCCESS, payload);
    }

    /**
     * Parses a reply received through the FFF2 notification.
     */
    private void parseResponse(byte[] responseBytes) {
        // Byte 3 selects the reply type; 0xb1 and 0xba are matched there, and every other reply is
        // classified by byte 4 instead. For each command that has a timeout, the matching reply
        // removes that timeout first, so the failure message is not delivered once the device has
        // answered.
        switch (responseBytes[3] & 0xff) {
            case 0xb1:
                LogUtils.debug("TSBController","");
                // Cancels the 8 second MSG_GET_ERROR armed by requestSeries. An empty extracted
                // text counts as failure and reports onSeriesError at once, after it has still
                // overwritten ackPayload.
                removeMessage(MSG_GET_ERROR);
                ackPayload = BloodPressureProtocol.extractText(responseBytes);
                LogUtils.debug("TSBController","" + ackPayload);
                if (TextUtils.isEmpty(ackPayload)) {
                    sendMessage(MSG_GET_ERROR, null);
                } else {
                    sendMessage(MSG_SEND_GET_SUCCESS_ACK, ackPayload);
                }
                break;
            case 0xba:
                LogUtils.debug("TSBController","");
                // Every record frame cancels the pending MSG_GET_RECORD_RESULT; the branches below
                // then post it again, either at once, after 500 ms, or as a fresh 8 second timeout
                // through sendRecordAck.
                removeMessage(MSG_GET_RECORD_RESULT);
                // Byte 4 of 0 marks the end of the stored records: the collected list is delivered
                // after 500 ms while the final acknowledgement is written.
                if ((responseBytes[4] & 0xff) == 0) {
                    LogUtils.debug("TSBController","");
                    sendMessageDelayed(MSG_GET_RECORD_RESULT, records, 500);
                    sendLastRecordAck();
                } else {
                    // Byte 5 of 0xc0 marks a stored reading; any other value ends the sync
                    // immediately with what has been collected so far.
                    if ((responseBytes[5] & 0xff) == 0xc0) {
                        BDKPressureData pressure = BloodPressureProtocol.parseMeasurement(responseBytes);
                        int systole = (int) pressure.getSystolic();
                        LogUtils.debug("TSBController","收到一条动态数据：\n" +
                                "systole: " + systole + "\n" +
                                "diastole: " + (int) pressure.getDiastolic() + "\n" +
                                "pulse: " + (int) pressure.getPulseRate() + "\n" +
                                "time：" + DateUtil.formatDateTime(pressure.getCalendar().getTimeInMillis()));
                        // Readings with a systolic value of 0 or less, or exactly 0x7ff (2047),
                        // are left out of records but still acknowledged, so the device moves on
                        // to the next one.
                        if (systole > 0 && systole != 0x7ff) {
                            records.add(pressure);
                        }
                        sendRecordAck();
                    } else {
                        LogUtils.debug("TSBController","收到一条其他类型数据！");
                        sendMessage(MSG_GET_RECORD_RESULT, records);
                    }
                }
                break;
            default:
                switch (responseBytes[4] & 0xff) {
                    case 0xb2:
                        LogUtils.debug("TSBController","设置时间回复");
                        break;
                    case 0xb7:
                        LogUtils.debug("TSBController","解析回复：开启动态监护成功回复");
                        // Cancels the 8 second MSG_MONITOR_TIMEOUT armed by startMonitor.
                        removeMessage(MSG_MONITOR_TIMEOUT);
                        sendMessage(MSG_MONITOR_START_SUCCESS, null);
                        break;
                    case 0xbc:
                        LogUtils.debug("TSBController","工作状态回复");
                        // Cancels the 8 second status timeout that requestStatus arms under the
                        // MSG_WRT_FFF2 code.
                        removeMessage(MSG_WRT_FFF2);
                        // The parsed value is divided by ten, so a raw 43 becomes 4.3f;
                        // startMeasure needs more than 4.3, and configure converts this value
                        // through voltageToPercent.
                        voltage = BloodPressureProtocol.parseBatteryLevel(responseBytes)/10.0f;
                        LogUtils.debug("TSBController",voltage+"");
                        // Byte 9 holds the speaker state: 0 off, 1 on; any other value leaves
                        // speakerOn unchanged and posts no speaker message.
                        switch (responseBytes[9] & 0xff) {
                            case 0:
                                LogUtils.debug("TSBController","");
                                speakerOn = false;
                                sendMessage(MSG_SET_SPEAKER, false);
                                break;
                            case 1:
                                LogUtils.debug("TSBController","解析状态：语音开");
                                speakerOn = true;
                                sendMessage(MSG_SET_SPEAKER, true);
                                break;
                            default:
                                LogUtils.debug("TSBController","解析状态：无法解析出语音开关");
                                break;
                        }
                        // Posted even when the speaker byte could not be read; this is the step
                        // that completes the connect chain with onConnected.
                        sendMessage(MSG_STATUS_SUCCESS, null);
                        break;
                    case 0xbd:
                        LogUtils.debug("TSBController","开关语音动作回复");
                        // Same speaker decoding as the status reply, but no onConnected follows.
                        switch (responseBytes[9] & 0xff) {
                            case 0:
                                LogUtils.debug("TSBController","");
                                speakerOn = false;
                                sendMessage(MSG_SET_SPEAKER, false);
                                break;
                            case 1:
                                LogUtils.debug("TSBController","解析状态：语音开");
                                speakerOn = true;
                                sendMessage(MSG_SET_SPEAKER, true);
                                break;
                            default:
                                LogUtils.debug("TSBController","解析状态：无法解析出语音开关");
                                break;
                        }
                        break;
                    default:
                        LogUtils.debug("TSBController","");
                        break;
                }
                break;
        }
    }

    /**
     * Turns one 2A35 indication into a reading; an exception from the parser or a null result
     * becomes MSG_MEASURE_FAILURE, which delivers onFinished and then a null reading. A parsed
     * reading goes through sendMeasureAck before listeners see it.
     */
    private void handleMeasurement(byte[] response) {
        BDKPressureData pressure = null;

        try {
            pressure = BloodPressureProtocol.parseMeasurementRecord(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pressure == null) {
            sendMessage(MSG_MEASURE_FAILURE, null);
        } else {
            LogUtils.debug("TSBController","获得测量的血压数据--------->>>>：\n" +
                    "systole: " + (int) pressure.getSystolic() + "\n" +
                    "diastole: " + (int) pressure.getDiastolic() + "\n" +
                    "pulse: " + (int) pressure.getPulseRate() + "\n" +
                    "time：" + DateUtil.formatDateTime(pressure.getCalendar().getTimeInMillis()));
            sendMeasureAck(pressure);
        }
    }
    /**
     * Assigned only in the constructor; release empties its queue but leaves it usable.
     */
    private WeakHandler handler;
    /**
     * Last speaker state reported by a 0xbc or 0xbd reply; false until one arrives.
     */
    private boolean speakerOn;
    private BleDevice bleDevice = null;
    /**
     * Slots filled by setListener and setSecondListener; either may stay null, and dispatchMessage
     * checks each before calling it.
     */
    private PressureMeasureListener primaryListener = null;
    private PressureMeasureListener secondaryListener = null;
    /**
     * True from enableMeasureNotify until the first result is published, stopMeasure or
     * disconnect; stopMeasure does nothing while it is false.
     */
    private boolean measuring = false;
    /**
     * Stored readings gathered during one record sync; cleared at the start of each requestRecords
     * and handed to listeners by reference.
     */
    private List<BDKPressureData> records;
    private boolean isBleEnabled() {
        return BleManager.getInstance().isBlueEnable();
    }

    private boolean isDeviceConnected() {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    /**
     * First step of the connect chain: posts onBusy, subscribes to FFF2 and routes every incoming
     * frame to parseResponse. On success the series request is queued 1 second later; on failure
     * onConnectFailed is reported through MSG_WRT_FFF2 and the chain stops.
     */
    private void enableNotifications() {
        LogUtils.debug("TSBController","notifyFFF2");
        sendMessage(MSG_COMMAND_START, null);

        BleManager.getInstance().notify(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                LogUtils.debug("TSBController","notifyFFF2 success");
                sendMessageDelayed(MSG_GET_SERIES, null, 1000);
            }

            @Override
            public void onNotifyFailure(BleException bleException) {
                LogUtils.debug("TSBController","notifyFFF2 fail: " + bleException.toString());
                sendMessage(MSG_WRT_FFF2, null);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                parseResponse(data);
            }
        });
    }

    /**
     * Writes the series command and, once it is written, arms an 8 second MSG_GET_ERROR that the
     * 0xb1 reply cancels; a failed write reports onSeriesError at once.
     */
    private void requestSeries() {
        LogUtils.debug("TSBController","getSeries");
        sendMessage(MSG_COMMAND_START, null);

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_GET_SERIES), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","getSeries write success");
                        sendMessageDelayed(MSG_GET_ERROR, null, 8000);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","getSeries write fail: " + bleException.toString());
                        sendMessage(MSG_GET_ERROR, null);
                    }
                });
    }
    /**
     * Writes the time frame built from timeFields. No reply is awaited: after 500 ms the chain
     * moves on to requestStatus whatever the write outcome, and a 0xb2 reply is only logged.
     */
    private void setTime() {
        LogUtils.debug("TSBController","setTime");
        sendMessage(MSG_COMMAND_START, null);

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(BloodPressureProtocol.buildCommand(timeFields)), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","setTime write success");
                        sendMessageDelayed(MSG_TIME_SET_SUCCESS, null, 500);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","setTime write fail: " + bleException.toString());
                        sendMessageDelayed(MSG_TIME_SET_SUCCESS, null, 500);
                    }
                });
    }
    /**
     * Writes the status command and arms an 8 second MSG_WRT_FFF2, so a missing 0xbc reply reports
     * onConnectFailed; a failed write reports it immediately.
     */
    private void requestStatus() {
        LogUtils.debug("TSBController","getStatus");
        sendMessage(MSG_COMMAND_START, null);

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_GET_STATUS), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","getStatus send success");
                        sendMessageDelayed(MSG_WRT_FFF2, null, 8000);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","getStatus send fail");
                        sendMessage(MSG_WRT_FFF2, null);
                    }
                });
    }
    /**
     * Starts a single measurement: posts onMeasureStarted, sets measuring and subscribes to 2A36,
     * whose frames are only logged. 2A35 indications are enabled 500 ms after this subscription
     * succeeds, through MSG_ENABLE_2A35_NTFY, which stopMeasure removes so that a late enable
     * cannot follow a stop.
     */
    private void enableMeasureNotify() {
        LogUtils.debug("TSBController","notifyMeasure");
        sendMessage(MSG_MEASURE_PREPARE, null);
        measuring = true;

        BleManager.getInstance().notify(bleDevice, UUID_SERVICE_BP, UUID_2A36, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                LogUtils.debug("TSBController","notifyCallback_2A36 success");
                sendMessageDelayed(MSG_ENABLE_2A35_NTFY, null, 500);
            }

            @Override
            public void onNotifyFailure(BleException bleException) {
                LogUtils.debug("TSBController","notifyCallback_2A36 fail");
                sendMessage(MSG_NTFY_2A35, null);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                LogUtils.verbose("TSBController","notifyCallback_2A36 success: " + com.clj.fastble.utils.HexUtil.formatHexString(data, true));
            }
        });
    }
    /**
     * Subscribes to 2A35 indications and posts onMeasureStarted a second time; each indication
     * goes to handleMeasurement. A failed subscribe reports onUuid through MSG_NTFY_2A35 but
     * leaves measuring true.
     */
    private void enableMeasureIndicate() {
        LogUtils.debug("TSBController","indicateMeasure");
        sendMessage(MSG_MEASURE_PREPARE, null);

        BleManager.getInstance().indicate(bleDevice, UUID_SERVICE_BP, UUID_2A35, new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
                LogUtils.debug("TSBController","indicateCallback_2A35 success");
            }

            @Override
            public void onIndicateFailure(BleException bleException) {
                LogUtils.debug("TSBController","indicateCallback_2A35 fail");
                sendMessage(MSG_NTFY_2A35, null);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                LogUtils.verbose("TSBController","indicateCallback_2A35 success： " + com.clj.fastble.utils.HexUtil.formatHexString(data, true));
                handleMeasurement(data);
            }
        });
    }
    /**
     * Unsubscribes from both measurement characteristics and clears measuring; listeners are told
     * separately by stopMeasure.
     */
    private void stopMeasureNotify() {
        LogUtils.debug("TSBController","stopMeasure");
        BleManager.getInstance().stopNotify(bleDevice, UUID_SERVICE_BP, UUID_2A36);

        BleManager.getInstance().stopIndicate(bleDevice, UUID_SERVICE_BP, UUID_2A35);

        measuring = false;
    }

    /**
     * Writes the frame from buildMonitorCommand, so configure must already have set duration and
     * interval. A successful write reports onMeasureStarted and arms an 8 second
     * MSG_MONITOR_TIMEOUT, which the 0xb7 reply cancels with onMonitorStarted.
     */
    private void startMonitor() {
        LogUtils.debug("TSBController","startMonitor");
        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(buildMonitorCommand()), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","startMonitor write success");
                        sendMessage(MSG_MONITOR_COMMAND_SENT, null);
                        sendMessageDelayed(MSG_MONITOR_TIMEOUT, null, 8000);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","startMonitor write fail: " + bleException.toString());
                        sendMessage(MSG_START_MONITOR_ERROR, null);
                    }
                });
    }
    /**
     * Begins a record sync: reports onMeasureFinished, empties records before writing and arms an
     * 8 second result timeout. Each 0xba reply then either adds a reading and acknowledges it,
     * which re-arms the timeout, or ends the sync; if the device goes silent, the timeout delivers
     * whatever was gathered.
     */
    private void requestRecords() {
        LogUtils.debug("TSBController","getRecord");
        sendMessage(MSG_RECORD_SYNC, null);
        records.clear();

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_GET_RECORD), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","getRecord write success");
                        sendMessageDelayed(MSG_GET_RECORD_RESULT, records, 8000);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","getRecord write fail: " + bleException.toString());
                        sendMessage(MSG_GET_RECORD_RESULT, records);
                    }
                });
    }

    /**
     * Acknowledges one stored reading so the device sends the next; each acknowledgement reports
     * onMeasureFinished again and restarts the 8 second wait.
     */
    private void sendRecordAck() {
        LogUtils.debug("TSBController","sendRecordACK");
        sendMessage(MSG_RECORD_SYNC, null);

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_RECORD_ACK), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","sendRecordACK write success");
                        sendMessageDelayed(MSG_GET_RECORD_RESULT, records, 8000);
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","sendRecordACK write fail: " + bleException.toString());
                        sendMessage(MSG_GET_RECORD_RESULT, records);
                    }
                });
    }
    /**
     * Final acknowledgement after the end-of-records frame; its outcome is only logged, because
     * parseResponse has already queued the delivery.
     */
    private void sendLastRecordAck() {
        LogUtils.debug("TSBController","sendLastRecordACK");

        BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                com.clj.fastble.utils.HexUtil.hexStringToBytes(CMD_LAST_RECORD_ACK), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.debug("TSBController","sendLastRecordACK write success");
                    }

                    @Override
                    public void onWriteFailure(BleException bleException) {
                        LogUtils.debug("TSBController","sendLastRecordACK write fail: " + bleException.toString());
                    }
                });
    }
    /**
     * Hex fields for the monitor frame, set by configure and cleared by disconnect; the
     * non-continuous path of configure also parses them as base-16 integers.
     */
    private String duration;
    private String interval;

    /**
     * Builds the seven-field monitor frame: fields 4 and 5 take duration and interval, and field 6
     * is the sum of fields 0 to 5 accumulated with CodecUtil.addHex. String.format("%2s") pads a
     * one-character sum, so "F" becomes " F" and then "0F", but it does not shorten a longer
     * string.
     */
    private String buildMonitorCommand() {
        String[] monitorCommandArrary = {"55", "AA", "07", "B7", "00", "00", "00"};
        monitorCommandArrary[4] = duration;
        monitorCommandArrary[5] = interval;

        String sum = monitorCommandArrary[0];
        for (int i = 1; i < monitorCommandArrary.length - 1; i++) {
            sum = CodecUtil.addHex(sum, monitorCommandArrary[i]);
        }

        monitorCommandArrary[6] = String.format("%2s", sum).replace(' ', '0');

        String monitorCommand = "";
        for (String command : monitorCommandArrary) {
            monitorCommand += command;
        }
        LogUtils.debug("TSBController","构造得到动态监护开启指令：" + monitorCommand);

        return monitorCommand;
    }
    /**
     * Text taken from the last 0xb1 reply, even an empty one; empty until then, returned by
     * getSerialNumber and kept across disconnect.
     */
    private String ackPayload;
    /**
     * Battery voltage from the last status reply; 0 before one arrives and after disconnect, which
     * makes startMeasure report MSG_ENERGY_INSUFFICIENT.
     */
    private float voltage;


    /**
     * Creates the WeakHandler here, so the constructing thread needs a Looper; no BLE activity
     * starts until setDevice.
     */
    public BlePressureMonitor() {

        timeFields = new String[]{"55", "AA", "0B", "B2", "", "", "", "", "", "", "",};
        handler = new WeakHandler(this);
        speakerOn = false;
        bleDevice = null;
        primaryListener = null;
        secondaryListener = null;
        measuring = false;
        records = new ArrayList<>();
        duration = "";
        interval = "";
        ackPayload = "";
        voltage = 0;
    }
    @Override
    public void setListener(PressureMeasureListener listener) {
        primaryListener = listener;
    }

    /**
     * Stores the device and immediately starts the connect chain; calling it again re-subscribes
     * and reruns the whole chain on the given device.
     */
    @Override
    public void setDevice(@NonNull BleDevice device) {
        bleDevice = device;

        enableNotifications();
    }

    /**
     * Starts a timed monitoring session. With continuous true the monitor command is written
     * straight away; otherwise the battery must cover the estimated cost with more than 10 points
     * to spare, or a low or insufficient energy event is posted instead of the command.
     */
    @Override
    public void configure(String duration, String interval, boolean continuous) {
        this.duration = duration;
        this.interval = interval;

        if (!isBleEnabled() || !isDeviceConnected()) {
            sendMessage(MSG_DEVICE_UNAVAILABLE, null);
        } else {
            if (continuous) {// 持续一段时间的动态血压测量，类似于动态监护
                startMonitor();
            } else {
                // Both strings are read as hex, so interval "1E" is 30 and duration "18" is 24; an
                // empty or non-hex string throws NumberFormatException, and an interval of 0 makes
                // 60 / intervalInteger throw ArithmeticException.
                int intervalInteger = Integer.parseInt(interval, 16);
                int durationInteger = Integer.parseInt(duration, 16);
                LogUtils.debug("TSBController",intervalInteger + "分钟，"
                        + " 本次测量监护时长： " + durationInteger + "");

                // estimated battery percentage this monitoring session needs
                float needPercent = ((60 / intervalInteger) * durationInteger + 1) * 1.95f + durationInteger * 2;
                // 60 / intervalInteger is integer division, so any interval above 60 adds nothing
                // for that term. With interval 30 and duration 24: (2 × 24 + 1) × 1.95 + 48 =
                // 143.55, and 143.55 / 2000 × 100 gives about 7.18 percent.
                needPercent = needPercent / 2000 * 100;

                float energy = voltageToPercent(voltage);

                LogUtils.debug("TSBController","本次监护需要消耗的电量百分比：" + needPercent + "%; " +
                        "当前设备电压：" + voltage + ", 换算成百分比：" + energy + "%");

                // With a need of 7.18: energy 20 leaves 12.82 and starts monitoring, energy 15
                // leaves 7.82 and gives MSG_ENERGY_LOW, and energy 5 gives
                // MSG_ENERGY_INSUFFICIENT.
                if (energy - needPercent > 10) {// 留有10%以上的冗余，允许启动动态监护
                    startMonitor();
                } else {
                    if (energy > needPercent) {// 电量仍能坚持本次监护
                        sendMessage(MSG_ENERGY_LOW, null);
                    } else {// 电量无法坚持本次监护
                        sendMessage(MSG_ENERGY_INSUFFICIENT, null);
                    }
                }
            }
        }
    }

    /**
     * Writes the open or close command; the resulting speakerOn change arrives later through the
     * 0xbd reply and MSG_SET_SPEAKER, not from this method.
     */
    @Override
    public void setSpeakerEnabled(boolean open) {
        if (!isBleEnabled() || !isDeviceConnected()) {
            sendMessage(MSG_DEVICE_UNAVAILABLE, null);
        } else {
            BleManager.getInstance().write(bleDevice, UUID_SERVICE_FFF0, UUID_FFF2,
                    com.clj.fastble.utils.HexUtil.hexStringToBytes(open ? CMD_SPEAKER_OPEN : CMD_SPEAKER_CLOSE),
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            LogUtils.debug("TSBController","setSpkOnOff send success");
                        }

                        @Override
                        public void onWriteFailure(BleException bleException) {
                            LogUtils.debug("TSBController","setSpkOnOff send fail:" + bleException.toString());
                        }
                    });
        }
    }

    public boolean isConnected() {
        return isDeviceConnected();
    }

    @Override
    public boolean isMeasuring() {
        return measuring;
    }

    @Override
    public String getSerialNumber() {
        return ackPayload;
    }

    @Override
    public void setSecondListener(PressureMeasureListener listener) {
        secondaryListener = listener;
    }

    @Override
    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Requires Bluetooth on, a connected device and a voltage above 4.3; because voltage is 0
     * until a status reply arrives, calling this before the connect chain reaches that point
     * reports insufficient energy.
     */
    @Override
    public void startMeasure() {
        if (!isBleEnabled() || !isDeviceConnected()) {
            sendMessage(MSG_DEVICE_UNAVAILABLE, null);
        } else {
            if (voltage > 4.3f) {
                enableMeasureNotify();
            } else {
                sendMessage(MSG_ENERGY_INSUFFICIENT, null);
            }
        }
    }

    /**
     * Acts only while measuring: drops a queued 2A35 enable, unsubscribes and reports onStopped.
     * Once a published result has cleared measuring, this does nothing, and the 2A35 indication
     * stays subscribed.
     */
    @Override
    public void stopMeasure() {
        if (isBleEnabled() && isDeviceConnected() && measuring) {
            removeMessage(MSG_ENABLE_2A35_NTFY);
            stopMeasureNotify();
            sendMessage(MSG_DEVICE_UNAVAILABLE, null);
        }
    }

    /**
     * Reports onStopped when Bluetooth is off or the device is disconnected; otherwise starts a
     * record sync.
     */
    @Override
    public void fetchRecords() {
        if (!isBleEnabled() || !isDeviceConnected()) {
            sendMessage(MSG_DEVICE_UNAVAILABLE, null);
        } else {
            requestRecords();
        }
    }

    /**
     * Clears measurement state and the monitor parameters before disconnecting; listeners, queued
     * messages, records and ackPayload are kept, so a pending timeout can still fire afterwards.
     */
    @Override
    public void disconnect() {
        measuring = false;
        duration = "";
        interval = "";
        voltage = 0;

        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * Detaches both listeners and empties the handler queue, which cancels every armed timeout and
     * queued step; BLE subscriptions and the connection are left to disconnect.
     */
    @Override
    public void release() {
        primaryListener = null;
        secondaryListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
