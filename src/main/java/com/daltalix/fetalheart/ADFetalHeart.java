/*
 * Front end for a fetal heart monitor that works either through a background Bluetooth service or
 * through a wired or Bluetooth headset whose audio is decoded locally. connect arms a 30 s
 * watchdog, then either binds the service (ServiceManager, then ServiceReadyHandler, then
 * startBluetoothService) or searches for a headset (checkDevices, then CheckDevicesHandler, then
 * connectHeadset). The helper classes reach back into this instance's package-private fields and
 * post results through its main-looper handler. Readings arrive through BlueCallbackImpl into
 * fhrInfo or, in line mode, through RecordListenerImpl into the Fhr processor, and are read with
 * getFHRInfo. In line mode prepare must run before startWork and startRecording, and onDestroy
 * tears down the service and clears the singleton.
 */
package com.daltalix.fetalheart;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.coreservice.BlueServiceCallBack;
import com.daltalix.data.FHRInfo;
import com.daltalix.device.DeviceConfig;
import com.daltalix.device.JP_100SPDevice;
import com.daltalix.device.LKNDevice;
import com.daltalix.fetalheart.blue.CheckDevicesCallback;
import com.daltalix.fetalheart.blue.DeviceFinderThread;
import com.daltalix.fetalheart.blue.tlv.TlvParser;
import com.daltalix.fetalheart.line.AudioRecorder;
import com.daltalix.fetalheart.line.HeadSetUnit;
import com.daltalix.fetalheart.line.IConfigAudio;
import com.daltalix.fetalheart.line.RecordCallback;
import com.daltalix.processing.Fhr;

import java.io.File;
import java.io.IOException;

public class ADFetalHeart {
    public static final String TAG = "jumper.ADFetalHeart";

    private Context context;

    private ServiceManager serviceManager;

    /**
     * Single shared instance created by getInstance and reset to null by onDestroy, so the next
     * getInstance call builds a fresh one.
     */
    private static ADFetalHeart instance = null;

    /**
     * Device passed to the latest connect call; its name decides line versus toco mode, TXBC
     * matching and which DeviceConfig is built.
     */
    BluetoothDevice device;
    /**
     * Set to 1 by HeadsetProfileListener when a matching headset device is found and reset to 0 by
     * ProfileTimeoutTask, which reads it to decide whether the headset attempt failed.
     */
    int headsetState;
    BluetoothAdapter bluetoothAdapter;
    /*callback*/
    ConnectCallback connectCallback;
    private InterruptReConnectCallback reConnectCallback;
    FinishCallback finishCallback;
    /*callback*/
    boolean connected;

    AudioRecorder recorder;
    private HeadSetUnit headSetUnit;

    /**
     * Latest reading: replaced by BlueCallbackImpl in Bluetooth mode, or a FhrInfoImpl installed
     * by prepare that reads the local Fhr processor in line mode.
     */
    FHRInfo fhrInfo;

    /**
     * Bound to the main looper, so callbacks and timeouts posted here run on the main thread; the
     * watchdog Runnable is removed from it once a connection settles.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    BluetoothHeadset headset = null;
    BaseBluetoothService service;
    Fhr fhr = null;

    /**
     * Snapshot returned by getFHRInfo, kept so one invalid reading can be replaced by the previous
     * valid one.
     */
    private FHRInfo lastFhrInfo;

    private String filePath;
    /**
     * 0 before any measurement, 1 after startWork, 2 after stopWork; stopWork acts only while it
     * is 1.
     */
    private int workState = 0;
    /**
     * One of the Mode constants; it stays 0 until setMode is called, and then only a device with a
     * doppler name counts as line mode.
     */
    private int mode;
    private int audioMode = 1;
    private IConfigAudio audioConfig = null;
    /**
     * 0, 1 or 2 as derived by parseHeadsetType from vendor data; passed to JP_100SPDevice when the
     * device config is built.
     */
    private int headsetType = 0;

    /**
     * 30 s connect watchdog posted by connect; removed once data arrives, a failure is reported,
     * or the headset path takes over with its own 1 s timeout.
     */
    Runnable timeoutTask =new HeartTimeoutTask(this);
    private RecordCallback recorderListener = new RecordListenerImpl(this);

    private BlueServiceCallBack serviceCallBack = new BlueCallbackImpl(this);

    /**
     * Number of consecutive getFHRInfo calls that reused lastFhrInfo; capped by MAX_RETRY_COUNT.
     */
    private int fhrRetryCount;

    /**
     * Starts the background service at once but does not bind it; binding happens only when
     * connect needs it in toco mode.
     */
    private ADFetalHeart(Context context) {
        this.context = context.getApplicationContext();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        serviceManager = new ServiceManager(context.getApplicationContext(), serviceCallBack, new ServiceReadyHandler(this));
        serviceManager.startService();
    }

    /**
     * Failure codes from the service; both end the attempt, and only STATUS_CONNECT_FAIL is
     * reported to the caller as true.
     */
    private static final int STATUS_CONNECT_FAIL = -1;
    private static final int STATUS_CONNECT_ERROR = -2;

    /**
     * Reconnect progress codes forwarded to InterruptReConnectCallback; any other code is ignored.
     */
    private static final int RECONNECT = 11;
    private static final int RECONNECTED = 5;

    /**
     * Maps a service status code to callbacks; HeartTimeoutTask also calls it with -1 when no data
     * arrived within 30 s.
     */
    void handleServiceStatus(int status){
        switch (status) {
            case RECONNECT:
                Log.w("Terry", "device is out of connected ,we'are tring reconnecte");
                if (reConnectCallback != null) {
                    reConnectCallback.onRetryConnecting();
                }
                break;
            case RECONNECTED:
                Log.w("Terry", "we've  reconnected");
                if (reConnectCallback != null) {
                    reConnectCallback.onRetryConnectedSuccess();
                }
                break;
            case STATUS_CONNECT_FAIL:
            case STATUS_CONNECT_ERROR:
                // Cancels the watchdog so a failure reported here is not reported a second time by
                // the timeout.
                handler.removeCallbacks(timeoutTask);
                Log.w("Terry", "Bluetooth connecte fail  " + status + "  mConnectCallback != null ?" + (connectCallback != null));
                if (service != null) {
                    service.cancel();
                }
                if (connectCallback != null) {
                    // Example: status -1 gives onConnectFail(true), status -2 gives
                    // onConnectFail(false).
                    connectCallback.onConnectFail(status == STATUS_CONNECT_FAIL);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the platform for the headset profile proxy; HeadsetProfileListener receives it
     * asynchronously and looks for a connected doppler device.
     */
    void connectHeadset(BluetoothDevice device) {
        bluetoothAdapter.getProfileProxy(context, new HeadsetProfileListener(this), android.bluetooth.BluetoothProfile.HEADSET);

        // 如果连接耳机超过1s 则认为失败
        handler.removeCallbacks(timeoutTask);
        // Swaps the 30 s watchdog for a 1 s ProfileTimeoutTask. A fresh instance is posted each
        // time, and it still runs after a success, where it only resets headsetState.
        handler.postDelayed(new ProfileTimeoutTask(this), 1000);
    }

    /**
     * Reads TLV tag 1 from the vendor data: a one-byte value 0x0a yields 2 and 0x06 yields 1. Null
     * data, an unparseable buffer, a missing tag, a longer value or any other byte all yield 0.
     */
    private void parseHeadsetType(byte[] vendorData) {
        int type = 0;
        if (vendorData == null) {
            headsetType = type;
        } else {
            SparseArray<byte[]> tlvSparseArray = TlvParser.parse(vendorData);
            if (tlvSparseArray == null) {
                headsetType = type;
            } else {
                byte[] data = tlvSparseArray.get(1);
                if (data != null && data.length == 1) {
                    if (data[0] == 0x0a) {
                        type = 2;
                    } else if (data[0] == 0x06) {
                        type = 1;
                    }
                    headsetType = type;
                } else {
                    headsetType = type;
                }
            }
        }
    }

    /*
    * 是否为TXBC胎心仪
    * */
    private boolean isTxbcDevice() {
        boolean isTxbc = true;
        // A missing device or an empty name is never TXBC; otherwise the name must start with
        // TXBC.
        if (device == null || TextUtils.isEmpty(device.getName())) {
            isTxbc = false;
        } else {
            if (!TextUtils.isEmpty("TXBC")) {
                isTxbc = device.getName().startsWith("TXBC");
            }
        }
        return isTxbc;
    }

    /**
     * Builds the per-device protocol config for the service. With the literal checks as written, a
     * name starting with TXBC gets a JP_100SPDevice carrying the name and headsetType; any other
     * name, or no device, gives null.
     */
    private DeviceConfig createDeviceConfig(){
        DeviceConfig deviceConfig = null;
        if (device != null && device.getName() != null) {
            if (!TextUtils.isEmpty("TXBC") && !"null".equals("TXBC")) {
                if (device.getName().startsWith("TXBC")) {
                    deviceConfig = new JP_100SPDevice();
                    ((JP_100SPDevice) deviceConfig).setSerialAndMode(device.getName(), headsetType);
                }
            } else {
                if (device.getName().startsWith("JPD300") || device.getName().startsWith("LCeFM")) {
                    deviceConfig = new LKNDevice();
                } else {
                    deviceConfig = new JP_100SPDevice();
                    ((JP_100SPDevice) deviceConfig).setSerialAndMode(device.getName(), headsetType);
                }

            }
        }
        return deviceConfig;
    }

    /**
     * Requires service to be set, which ServiceReadyHandler does before calling this. Config,
     * device and callback are set before start so the service begins with the current connection
     * data.
     */
    final void startBluetoothService(){
        service.setDeviceConfig(createDeviceConfig());
        service.setBluetoothDevice(device);
        service.setCallback(serviceCallBack);
        service.start();
    }

    /**
     * Lazy singleton; the constructor reduces the first caller's context to the application
     * context.
     */
    public static ADFetalHeart getInstance(Context context) {
        if (instance == null) {
            instance = new ADFetalHeart(context);
        }
        return instance;
    }

    /**
     * Accepts 1 to 239 bpm; 0 and 240 are both invalid.
     */
    private boolean isValidFhr(int numBPM) {
        return numBPM > 0 && numBPM < 240;
    }

    /**
     * 根据蓝牙胎心仪配备的胎心音设备名判断设备是否能播放胎心音
     *
     * @return 返回true时输出胎心音
     */
    public static boolean isDeviceCanPlayVoice(byte[] vendorData) {
        // Walks length-prefixed records: totalIndex points at a record's length byte and
        // beginIndex at the type byte right after it. Data of two bytes or fewer allows voice.
        if (vendorData == null || vendorData.length <= 2) return true;
        byte dataLen;
        int beginIndex = 1;
        int totalIndex = 0;
        byte[] deviceNameByte;
        String deviceName;
        do {
            // Only the first record typed 0xff is examined, and the method returns as soon as it
            // finds one.
            if (vendorData[beginIndex] == (byte) 0xff) {
                dataLen = vendorData[totalIndex];
                // The record must declare at least 8 bytes and hold two bytes after the type byte,
                // which form the name prefix. Example: bytes 09 ff 'H' '1' give "H1", which
                // matches the pattern and blocks voice; "A1" does not match.
                if (dataLen >= 8 && beginIndex + 2 < vendorData.length) {
                    deviceNameByte = new byte[2];
                    deviceNameByte[0] = vendorData[beginIndex + 1];
                    deviceNameByte[1] = vendorData[beginIndex + 2];
                    deviceName = new String(deviceNameByte);
                    System.out.println("deviceName:" + deviceName);
                    if (deviceName.matches("[g-zG-Z]\\d")) {
                        return false;
                    }
                }

                return true;
            }
            // Skips this record by its unsigned length plus the length byte. Example: 02 01 06
            // moves totalIndex from 0 to 3 and beginIndex to 4. A zero length still advances by
            // one byte.
            totalIndex += 1 + (vendorData[totalIndex] & 0xff);
            beginIndex = totalIndex + 1;
        } while (beginIndex < vendorData.length);

        return true;
    }

    /**
     * Line mode has no service read timeout, so it always reports false there, as it does without
     * a service.
     */
    public boolean isDataReadTimeOut() {
        return !isLineMode() && this.service != null && this.service.isDataReadTimeOut();
    }

    /**
     * Needs a bound service; in line mode the recorded file is reported through FinishCallback by
     * RecordListenerImpl instead.
     */
    public String getWavFilePath() {
        return service.getWavFile().getAbsolutePath();
    }

    /**
     * In line mode, recording means the recorder is both running and saving to a file; otherwise
     * the service's own record status is used.
     */
    public boolean isRecording() {
        boolean recording = false;
        if (isLineMode()) {
            if (recorder != null) {
                if (recorder.getSaveToFile() && recorder.getRecording()) {
                    recording = true;
                }
            }
        } else {
            if (this.service != null) {
                recording = service.getRecordStatus();
            }
        }
        return recording;
    }

    /**
     * 停止一次测量
     */
    public void stopWork() {
        // Only a running measurement (workState 1) is stopped, so repeated calls do nothing.
        if (workState == 1) {
            if (isLineMode()) {
                this.recorder.stopRecording();
                // Line mode drops the recorder, so prepare must run again before the next
                // startWork.
                this.recorder = null;
                headSetUnit.unregister();
            } else {
                if (service != null) {
                    this.service.rest();
                } else {
                    Log.w(TAG, "stopWork || you have not connected or you have been invoke the destroy method");
                }
            }
            // Clearing connected makes BlueCallbackImpl report a new connect success on the next
            // data callback.
            workState = 2;
            connected = false;
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // Line mode only stops the recorder and reports nothing here; line-mode files are reported
        // in RecordListenerImpl.onRecorderStop. Bluetooth mode finishes the service recording and
        // reports the service's WAV path at once.
        if (isLineMode()) {
            recorder.stopRecording();
        }else{
            if (service != null) {
                service.recordFinished();
                if (finishCallback != null) {
                    finishCallback.onFinish(service.getWavFile().getAbsolutePath());
                }
            }else{
                Log.w(TAG," stopRecording || you have not connected or you have been invoke the destroy method");
            }
        }
    }

    /**
     * Marks the measurement as running. Line mode needs prepare first because recorder is created
     * there; Bluetooth mode only forwards the sound switch and always returns true.
     */
    public boolean startWork(boolean isSoundOn) {
        boolean success = true;
        if (isLineMode()) {
            workState = 1;
            if (fhr != null) {
                // Discards samples from a previous session so the new bpm result starts fresh.
                fhr.clear();
            }
            try {
                recorder.startRecording();
            } catch (IOException ex) {
                // Returns false only when the recorder fails to start; workState stays 1 even
                // then.
                success = false;
            }
        } else {
            workState = 1;
            if (this.service != null) {
                service.setSoundOn(isSoundOn);
            }
        }
        return success;
    }

    public boolean startWork() {
        return startWork(true);
    }

    public void startRecording() {
        startRecording(null);
    }

    /**
     * Saves to the path from setFile; the notification is passed on only in Bluetooth mode.
     */
    public void startRecording(@NonNull Notification notification) {
        if (isLineMode()) {
            recorder.startSavingToFile(filePath);
        } else {
            if (this.service != null) {
                service.recordStart(filePath, notification);
            } else {
                Log.w(TAG, "startRecording || you have not connected or you have been invoke the destroy method");
            }
        }
    }

    /**
     * Searches on a new DeviceFinderThread. With a callback, the result is forwarded on the main
     * thread; with null, as connect uses it, a found device goes straight to connectHeadset.
     */
    public void checkDevices(CheckDevicesCallback callback) {
        new DeviceFinderThread(new CheckDevicesHandler(this,callback)).start();
    }

    public void setReConnectCallback(InterruptReConnectCallback callback) {
        this.reConnectCallback = callback;
    }

    public void setFile(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Creates the directory if needed and joins the name, e.g. "/data/fhr" and "a1" give
     * "/data/fhr/a1".
     */
    public void setFile(String path, String filename) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.filePath = file.getAbsolutePath() + File.separator + filename;
    }

    public void setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public ConnectCallback getConnectCallback() {
        return this.connectCallback;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    /**
     * 这个方法要在onDestroy生命周期回调中调用
     */
    public void onDestroy() {
        // Only line mode stops work here; in Bluetooth mode the service is unbound and stopped
        // below.
        if (isLineMode()) {
            stopWork();
        }
        handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        if (serviceManager != null) {
            serviceManager.unbindService();
            serviceManager.stopService();
        }
        // Clearing the singleton makes the next getInstance construct a new instance and start the
        // service again.
        instance = null;
    }

    /**
     * connecte to the given fetal heart device
     */
    public void connect(BluetoothDevice device, byte[] vendorData) {
        // Order matters: headsetType must be parsed before the service builds its DeviceConfig,
        // and the watchdog is armed before either path can report success or failure.
        parseHeadsetType(vendorData);
        handler.removeCallbacks(timeoutTask);
        // If no data has arrived within 30 s, HeartTimeoutTask reports STATUS_CONNECT_FAIL.
        handler.postDelayed(timeoutTask, 30000);
        this.device = device;
        if (isTocoMode()) {
            if (isTxbcDevice()) {
                // The first connect binds the service, and ServiceReadyHandler starts it once
                // bound; later connects reuse the bound service directly.
                if (service == null) {
                    serviceManager.bindService();
                } else {
                    startBluetoothService();
                }
            } else {
                // Toco mode handles only TXBC devices; any other device fails at once and the
                // watchdog is dropped.
                if (this.connectCallback != null) {
                    connectCallback.onConnectFail(true);
                }
                handler.removeCallbacks(timeoutTask);
            }

        } else {
            // Line or headset path: searches for a connected doppler device, which requires
            // Bluetooth to be on.
            if (bluetoothAdapter.isEnabled()) {
                checkDevices(null);
            } else {
                if (this.connectCallback != null) {
                    connectCallback.onConnectFail(true);
                }
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    public void connect(BluetoothDevice device) {
        connect(device,null);
    }

    public boolean isHaveToco() {
        return isTocoMode() ? true : false;
    }

    /**
     * @return a FHRInfo
     * @see FHRInfo
     */
    public FHRInfo getFHRInfo() {
        // Returns a snapshot and clears the live info, and returns null before any info exists. An
        // invalid reading may reuse the last valid snapshot once in a row. Example: readings 140,
        // 0, 0 return 140, then 140 (reuse, count 1), then 0 (count reset).
        final int MAX_RETRY_COUNT = 1;
        if (this.fhrInfo == null) {
            return null;
        }
        // 胎心无效时最多沿用一次上次的有效结果
        if (!this.isValidFhr(fhrInfo.getFhr()) && fhrRetryCount < MAX_RETRY_COUNT && lastFhrInfo != null && lastFhrInfo.getFhr() != 0) {
            Log.w("Terry","this is fix..Compatibility is not good ");
            fhrRetryCount++;
        } else {
            // The clone is taken before clear so the returned object is separate from the one
            // being reset.
            this.lastFhrInfo = (FHRInfo) this.fhrInfo.clone();
            fhrRetryCount = 0;
        }
        this.fhrInfo.clear();
        return this.lastFhrInfo;
    }

    /**
     * Line mode is either chosen explicitly or implied by a doppler device name, even when mode is
     * BLUE.
     */
    private boolean isLineMode() {
        return mode == Mode.LINE || isFetalDopplerDevice();
    }

    private boolean isFetalDopplerDevice() {
        return device != null && ("MT Fetal".equals(device.getName()) || "Fetal Doppler".equals(device.getName()));
    }

    /**
     * Toco mode is BLUE with any device except the doppler names; with no device set yet, BLUE
     * alone qualifies.
     */
    private boolean isTocoMode() {
        return mode == Mode.BLUE && !isFetalDopplerDevice();
    }

    /**
     * 宫缩复位
     */
    public void tocoReset() {
        if (isTocoMode() && service != null) {
            service.tocoReset();
        }
    }

    /**
     * 唤醒胎儿
     */
    public void babyWakeUp() {
        if (isTocoMode() && service != null) {
            service.babyWakeUp();
        }
    }

    /**
     * 开关声音
     */
    public void setSoundOn(boolean isSoundOn) {
        if (service != null) {
            service.setSoundOn(isSoundOn);
        }
    }

    /**
     * Line mode only: builds the recorder at 44100 Hz with the current audio settings, registers
     * headset events and installs FhrInfoImpl. Must run before startWork and startRecording in
     * line mode.
     */
    public void prepare() {
        if (isLineMode()) {
            // Source is 1 for a doppler-named device and 0 otherwise, matching the labels in the
            // log line below.
            int source = isFetalDopplerDevice()? 1 : 0;
            recorder = new AudioRecorder(context, 44100, recorderListener, null, source, audioMode, audioConfig);
            Log.w("Terry_AD",source == 1 ? "BlUE_MODE" : "LINE_MODE");
            headSetUnit = new HeadSetUnit(context);
            headSetUnit.setHeadsetListerner(new HeadsetEventHandler(this));
            headSetUnit.register();
            fhrInfo = new FhrInfoImpl(this);
        }
    }

    /**
     * 胎心仪检测模式
     *
     * @param mode 检测模式,取值 {@link Mode}
     * @see Mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Read only by prepare, so it must be called before prepare to take effect.
     */
    public void setAudioConfig(int audioMode, IConfigAudio audioConfig) {
        this.audioMode = audioMode;
        this.audioConfig = audioConfig;
    }
}
