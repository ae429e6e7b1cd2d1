/*
 * A bound Android service that owns the FhrController decoder and the DeviceConnection picked by
 * setDeviceConfig, and passes decoded FHRInfo and status codes to a single BlueServiceCallBack.
 * Decoded data flows from the decoder through DecoderCallback into onDataChange, and outgoing
 * commands flow from writeCmd through the same listener to connection.write. Status codes reach
 * msgToCallback on the main looper through MessageHandler, where a retry state machine uses
 * mRetryCount, interruptCount, reconnecting and connectState. That machine either posts a
 * ReconnectTask or arms a 5-second RETRY_TIME_OUT. The device reaches the connection only if
 * setDeviceConfig runs before setBluetoothDevice, and start connects only once a connection
 * exists.
 */
package com.daltalix.coreservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daltalix.connection.BasicConnection;
import com.daltalix.connection.DeviceConnection;
import com.daltalix.connection.ReconnectingConnection;
import com.daltalix.data.FHRInfo;
import com.daltalix.device.DeviceConfig;
import com.daltalix.device.JP_100SPDevice;
import com.daltalix.device.LKNDevice;
import com.daltalix.help.ElapsedTimer;
import com.daltalix.help.Mp3RecordTimeCreater;
import com.daltalix.help.TimeScheduleCallBack;
import com.daltalix.player.ByteListener;
import com.daltalix.player.DataListener;
import com.daltalix.player.FhrController;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class BaseBluetoothService extends Service {

    /**
     * Status codes shared by the callback and by Message.what; RETRY_TIME_OUT and
     * MSG_NO_DATA_RECEIVED travel the same path as the BLUETOOTH_* codes.
     */
    public static final int BLUETOOTH_CONNECTING = 0;
    public static final int BLUETOOTH_CONNECTED = 1;
    public static final int BLUETOOTH_DATA_OK = 2;
    public static final int BLUETOOTH_DATA_FAIL = -2;
    public static final int BLUETOOTH_CONNECTED_FAIL = -1;
    public static final int BLUETOOTH_INTERRUPT_RECONNECTED = 5;
    public static final int BLUETOOTH_INTERRUPT_RECONNECTING = 11;
    public static final int RECORDING_START = 3;
    public static final int RECORDING_END = 4;
    public static final int DEFAULT_BLUETOOTH_CONNECT_RETRY = 4;
    public static final int RETRY_TIME_OUT = 21;
    public static final int MSG_CONNECT_FINISHED = 10;
    public static final int MSG_NO_DATA_RECEIVED = -3;
    public FhrController mZjDecoder = null;
    public BaseBluetoothBinder mBinder;
    /**
     * Upper bound for mRetryCount: a failure is retried while mRetryCount <= 4, so up to five
     * attempts run before failures fall through unhandled.
     */
    public int mMaxRetryCount = DEFAULT_BLUETOOTH_CONNECT_RETRY;
    public int mRetryCount = 0;
    boolean recording = false;
    BluetoothDevice bluetoothDevice;
    BlueServiceCallBack callback = null;
    DecoderCallback decoderListener = null;
    Mp3RecordTimeCreater recordTimer;
    DeviceConnection connection;
    boolean reconnecting = false;
    private File wavFile = null;
    private MessageHandler handler;
    private boolean foreground;
    private int connectState;
    private String recordName = null;
    private ElapsedTimer heartbeatMonitor;
    /**
     * Incremented on each successful recovery (DATA_OK while reconnecting); at 3, the next failure
     * during recording ends the session instead of retrying.
     */
    private int interruptCount = 0;
    private long lastDataTime = 0;

    /**
     * Arms the 5-second guard; msgToCallback removes pending RETRY_TIME_OUT messages before
     * acting, so only one guard is live at a time.
     */
    final void scheduleRetryTimeout() {
        Message message = handler.obtainMessage(RETRY_TIME_OUT);
        handler.sendMessageDelayed(message, 5000);
    }

    private void dispatchStatus(int status) {
        if (callback != null)
            callback.dispServiceStatus(status);
    }

    private void setConnectState(int state) {
        if (connectState != state) {
            connectState = state;
        }
    }

    /**
     * True once heartbeatMonitor reports 4000 ms since it was last started, which onDataChange
     * does for every decoded packet.
     */
    private boolean isNoDataTimeout() {
        // under ideal condition, a packet should be decoded
        // within 4 seconds, otherwise there must at least
        // be something wrong which makes a reconnect.
        return heartbeatMonitor.hasElapsedSinceStart(4000);
    }

    /**
     * Clears retry bookkeeping so a new session starts with the full retry and interruption
     * budget.
     */
    private void resetState() {
        connectState = BLUETOOTH_CONNECTING;
        mRetryCount = 0;
        interruptCount = 0;
    }

    /**
     * Creates jumper/voice under external storage along with any missing parent directories.
     */
    public static File getVoicePath() {
        String voiceDirPath = Environment.getExternalStorageDirectory()
                + File.separator + "jumper" + File.separator + "voice";

        File voiceDir = new File(voiceDirPath);

        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        return voiceDir;
    }

    /**
     * 叫醒宝宝按键
     */
    public void babyWakeUp() {
        if (mZjDecoder != null) {
            mZjDecoder.sendBabyWakeUp(true);
        }
    }

    /**
     * Unlike rest, this leaves the recording flag unchanged and calls the decoder without a null
     * check, so it must not run after onDestroy.
     */
    public void cancel() {
        if (connection != null) {
            connection.disconnect();
        }
        mZjDecoder.requestStop();
        resetState();
        recordTimer.cancelTimer();
    }

    /**
     * Runs from the record timer callback; it is skipped while a reconnect is already under way,
     * so no second reconnect is queued.
     */
    public void checkInterruptReconnect() {
        if (connectState != BLUETOOTH_INTERRUPT_RECONNECTING) {

            // Posts MSG_NO_DATA_RECEIVED when the link reports ready or no packet has been decoded
            // for 4 s; msgToCallback acts on it only while recording.
            if (connection != null && connection.isConnected()
                    && (connection.isReady() || isNoDataTimeout())) {
                Message message = handler.obtainMessage(MSG_NO_DATA_RECEIVED);
                handler.sendMessage(message);
            }
        }
    }

    public boolean getRecordStatus() {
        return recording;
    }

    /**
     * The path comes from the name given to recordStart plus ".wav"; a new File is built on every
     * call.
     */
    public File getWavFile() {
        wavFile = new File(recordName + ".wav");
        return wavFile;
    }

    public boolean isDataReadTimeOut() {
        // Returns the connection's isReady result, or false when no connection has been set.
        return connection != null ? connection.isReady() : false;
    }

    /**
     * 返回不同状态
     *
     * @param sta
     */
    public void msgToCallback(int sta) {
        Log.w("Morgan", "::BaseBluetoothService::sta = " + sta);
        // Failure path while recording, for example with mMaxRetryCount 4: failures seen at
        // mRetryCount 0 to 4 are retried, and one seen at 5 falls through to the code below.
        if (getRecordStatus()
                && (sta == BLUETOOTH_CONNECTED_FAIL
                || sta == BLUETOOTH_DATA_FAIL || sta == RETRY_TIME_OUT
                || sta == MSG_NO_DATA_RECEIVED )) {

            // Drops any pending 5-second guard so it cannot fire on top of the retry decided here.
            handler.removeMessages(RETRY_TIME_OUT);

            // After three recovered interruptions the session is abandoned: the retry count is
            // pushed past the limit, recording stops, DATA_FAIL is reported and the link is
            // closed.
            if (interruptCount >= 3) {
                if (connection != null) {
                    mRetryCount = mMaxRetryCount+1;
                    recording = false;
                    dispatchStatus(BLUETOOTH_DATA_FAIL);
                    connection.disconnect();
                }
                return;
            }

            // A ReconnectTask is already posted, so duplicate failures are ignored until it runs.
            if (reconnecting)
                return;

            if (mRetryCount <= mMaxRetryCount) {
                Log.w("Morgan", "::BaseBluetoothService::次数增加..mRetryCount= " + mRetryCount);
                mRetryCount++;
                // A timeout only counts as an attempt and re-arms the guard, without posting a new
                // reconnect.
                if (sta ==  RETRY_TIME_OUT) {
                    scheduleRetryTimeout();
                    return;
                }
                Log.w("Morgan", "::BaseBluetoothService::----发起重连----");
                setConnectState(BLUETOOTH_INTERRUPT_RECONNECTING);
                dispatchStatus(connectState);

                if (connection != null) {
                    reconnecting = true;
                    // Reconnects after 100 ms on a data failure, and otherwise after the
                    // connection's own timeout; the reconnecting flag blocks duplicates until the
                    // task runs.
                    handler.postDelayed(new ReconnectTask(this),
                            sta == BLUETOOTH_DATA_FAIL ? 100 :
                                connection.getTimeout());
                }
                return;
            }
        }

        // Reached when not recording, when retries are used up, or when a non-failure status
        // arrives; while reconnecting, connect progress is swallowed.
        if (connectState == BLUETOOTH_INTERRUPT_RECONNECTING) {
            Log.w("Morgan", "::BaseBluetoothService::" + "重连:mRetryCount="
                    + mRetryCount + "\n" + "状态：" + sta);

            if (sta == BLUETOOTH_CONNECTING
                    || sta == BLUETOOTH_CONNECTED) {
                return;
            } else if (sta == BLUETOOTH_DATA_OK) {
                // The first decoded data after a reconnect marks the interruption as recovered,
                // restarts the no-data clock and restores the full retry budget.
                interruptCount ++;
                heartbeatMonitor.reset();
                lastDataTime = System.currentTimeMillis();
                handler.removeMessages(RETRY_TIME_OUT);
                setConnectState(BLUETOOTH_INTERRUPT_RECONNECTED);
                dispatchStatus(connectState);

                mRetryCount = 0;
                return;
            } else if (sta ==  RETRY_TIME_OUT) { // 超时：停止连接，按数据失败上报
                if (connection != null) {
                    connection.disconnect();
                }
                sta = BLUETOOTH_DATA_FAIL;
            }
        }

        dispatchStatus(sta);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // A new binder is created on each bind, and every one points at this same service.
        mBinder = new BaseBluetoothBinder(this);
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Listener and handler hold this service weakly, so queued messages and decoder callbacks
        // do not keep it alive.
        decoderListener = new DecoderCallback(this);

        mZjDecoder = new FhrController();
        mZjDecoder.setDataListener(decoderListener);
        mZjDecoder.prepare();
        heartbeatMonitor = new ElapsedTimer();
        handler = new MessageHandler(this);

        recordTimer = new Mp3RecordTimeCreater();
        // Timer ticks reach checkInterruptReconnect through InterruptCheckCallback.
        recordTimer.setTimeScheduleCallBack(new InterruptCheckCallback(this));
    }

    /**
     * 返回数据
     *
     * @param info
     */
    public void onDataChange(FHRInfo info) {
        // Each decoded packet restarts the heartbeat clock that isNoDataTimeout measures.
        heartbeatMonitor.start();
        if (callback != null) {
            callback.dispInfor(info);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing messages first stops pending ReconnectTask and RETRY_TIME_OUT posts from
        // reaching fields nulled below.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        callback = null;
        decoderListener = null;
        mZjDecoder.release();
        mZjDecoder = null;

        if (recordTimer != null) {
            recordTimer.removeCallback();
            recordTimer.setTimeScheduleCallBack(null);
            recordTimer.cancelTimer();
        }

        // The read loop of a BasicConnection is stopped, so it feeds nothing after the service is
        // gone.
        if (connection instanceof BasicConnection) {
            ((BasicConnection) connection).setConnected(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Leaves the foreground flag set; recordFinished clears it.
        if (foreground)
            stopForeground(true);
        return super.onUnbind(intent);
    }

    /**
     * Stops decoder recording, leaves foreground mode if recordStart entered it, and reports
     * RECORDING_END.
     */
    public void recordFinished() {
        recording = false;
        if (mZjDecoder != null) {
            mZjDecoder.stopRecording();
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        if (callback != null) {
            callback.dispServiceStatus(RECORDING_END);
        }
    }

    /**
     * 开始录音，不进入前台
     *
     * @param name
     */
    public void recordStart(String name) {
        recordStart(name, null);
    }

    /**
     * @param name
     * @param notification keep service at foreground during recording
     */
    public void recordStart(String name, Notification notification) {
        // The name is kept for getWavFile; recording must be true for msgToCallback to retry
        // failures.
        recordName = name;
        mZjDecoder.startRecording(name);
        recording = true;
        if (notification != null) {
            foreground = true;
            // Notification id 111 is fixed; the foreground flag lets recordFinished and onUnbind
            // undo it.
            startForeground(111, notification);
        }
        if (callback != null) {
            callback.dispServiceStatus(RECORDING_START);
        }
    }

    /**
     * Full stop: clears recording, closes the link, stops the decoder if present and restores the
     * retry budgets.
     */
    public void rest() {
        recording = false;
        if (connection != null) {
            connection.disconnect();
        }
        if (mZjDecoder != null) {
            mZjDecoder.requestStop();
        }
        resetState();
        recordTimer.cancelTimer();
    }

    public void sendComand(byte[] command) {
        if (connection != null) {
            connection.write(command);
        }
    }

    /**
     * A device set before setDeviceConfig is only stored in bluetoothDevice; setDeviceConfig does
     * not pass it to the new connection.
     */
    public void setBluetoothDevice(BluetoothDevice device) {
        if (connection != null) {
            connection.setDevice(device);
        }

        bluetoothDevice = device;
    }

    public void setCallback(BlueServiceCallBack callback) {
        this.callback = callback;
    }

    /**
     * 设置设备
     *
     * @param config 设备参数配置
     */
    public void setDeviceConfig(DeviceConfig config) {
        if (mZjDecoder != null) {
            mZjDecoder.setDeviceConfig(config);
        }

        // JP_100SP with serial support gets a ReconnectingConnection, the other JP_100SP devices
        // and LKN get a BasicConnection, and any other config keeps the previous connection.
        if (config instanceof JP_100SPDevice) {
            if (((JP_100SPDevice) config).isSerialSupported()) {
                ReconnectingConnection bleConnection;

                // Uses the handler and decoder built in onCreate, so this must run after onCreate.
                bleConnection = new ReconnectingConnection(mZjDecoder, handler, this);
                bleConnection.initialize();
                connection = bleConnection;
            } else {
                connection = new BasicConnection(mZjDecoder, handler);
            }
        } else if (config instanceof LKNDevice) {
            connection = new BasicConnection(mZjDecoder, handler);
        }
    }

    /**
     * 设置丢包接口
     *
     * @param listener 丢包数据监听接口
     */
    public void setLosePageLister(ByteListener listener) {
        if (mZjDecoder != null) {
            mZjDecoder.setSampleListener(listener);
        }
    }

    public void setOpRate(float op) {
        mZjDecoder.setVolume(op);
    }

    public void setSoundOn(boolean on) {
        if (mZjDecoder != null) {
            mZjDecoder.setAudioEnabled(on);
        }
    }

    /**
     * Starts the decoder only if it is idle, so repeated calls do not restart it, then connects
     * and restarts the no-data clock and the check timer.
     */
    public void start() {
        if (!mZjDecoder.isRunning()) {
            mZjDecoder.start();
        }

        if (connection != null) {
            connection.connect();
        }

        heartbeatMonitor.reset();
        recordTimer.initTimer();
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public void tocoReset(){
        if (mZjDecoder != null) {
            mZjDecoder.sendTocoReset(true);
        }
    }

    /**
     * Commands go through DecoderCallback.onCommand to sendComand, so they are written only while
     * a connection exists.
     */
    public void writeCmd(byte[] command) {
        if (decoderListener != null)
            decoderListener.onCommand(command);
    }

    static class MessageHandler extends Handler {
        private WeakReference<BaseBluetoothService> serviceRef;

        public MessageHandler(BaseBluetoothService service) {
            // Bound to the main looper, so msgToCallback and the retry fields are touched on that
            // thread whichever thread sends.
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<BaseBluetoothService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseBluetoothService service = serviceRef.get();

            // Messages arriving after the service has been collected are dropped.
            if (service != null) {
                switch (msg.what) {
                // Connection completion is reported as BLUETOOTH_CONNECTED; every other what value
                // is passed through unchanged as a status.
                case MSG_CONNECT_FINISHED:
                    service.msgToCallback(BLUETOOTH_CONNECTED);
                    break;
                case BLUETOOTH_CONNECTED_FAIL:
                case BLUETOOTH_DATA_FAIL:
                    service.msgToCallback(msg.what);
                    break;
                default:
                    service.msgToCallback(msg.what);
                }
            }
        }
    }

    /**
     * Installed as the decoder's data listener: decoded info goes to onDataChange and
     * decoder-issued commands go to sendComand.
     */
    static class DecoderCallback implements DataListener {
        WeakReference<BaseBluetoothService> serviceRef;

        public DecoderCallback(BaseBluetoothService service) {
            serviceRef = new WeakReference<BaseBluetoothService>(service);
        }

        @Override
        public void onFhrInfo(FHRInfo info) {
            if (serviceRef.get() != null)
                serviceRef.get().onDataChange(info);
        }

        @Override
        public void onCommand(byte[] data) {
            if (serviceRef.get() != null)
                serviceRef.get().sendComand(data);
        }
    }

    static class InterruptCheckCallback implements TimeScheduleCallBack {
        private WeakReference<BaseBluetoothService> serviceRef;

        public InterruptCheckCallback(BaseBluetoothService service) {
            serviceRef = new WeakReference<BaseBluetoothService>(service);
        }

        @Override
        public void run() {
            if (serviceRef.get() != null)
                serviceRef.get().checkInterruptReconnect();
        }
    }
}
