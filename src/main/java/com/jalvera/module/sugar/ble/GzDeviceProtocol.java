/*
 * Talks to the meter model chosen for names containing XTBA. start enables notifications, and 500
 * ms after they are on it writes the current time, whose success reports the sync start. Each
 * notification whose first byte is 0x51 is mapped by its second byte to a message code, and the
 * reading packet is turned into a one-decimal float. BLE callbacks never call the listener
 * directly; they post codes to GzHandler, whose dispatchMessage turns each code into a
 * SugarDeviceListener call. bind must precede start, since both the notify and the write use the
 * bound device.
 */
package com.jalvera.module.sugar.ble;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.jalvera.lib.common.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class GzDeviceProtocol implements DeviceProtocol {
    private SugarDeviceListener listener = null;
    /**
     * Created with the Looper of the thread that constructs this object, so all listener calls run
     * on that thread.
     */
    private final GzHandler handler = new GzHandler(this);
    private BleDevice device = null;

    private static final class GzHandler extends Handler {
        /**
         * A weak reference lets the protocol be collected while messages are still queued, and
         * such messages are then dropped.
         */
        private final WeakReference<GzDeviceProtocol> controller;

        GzHandler(GzDeviceProtocol protocol) {
            controller = new WeakReference<>(protocol);
        }

        @Override
        public void handleMessage(Message msg) {
            GzDeviceProtocol protocol = controller.get();
            if (null != protocol) {
                protocol.dispatchMessage(msg);
            }
        }
    }

    private void sendMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (null != obj) {
            msg.obj = obj;
        }

        handler.sendMessage(msg);
    }

    private void sendMessageDelayed(int what, Object obj, long delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (null != obj) {
            msg.obj = obj;
        }
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Codes 10 to 18 each map to one listener call, with 12 carrying the reading as a boxed Float
     * in msg.obj. Code 9 triggers the time write and 7 reports a failed connection. Listener calls
     * are skipped once release has cleared the listener.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 10: {
                if (null != listener) {
                    listener.onStartSync(device.getName());
                }
                break;
            }
            case 11:
                if (null != listener) {
                    listener.onUploadStart();
                }
                break;
            case 12:
                if (null != listener) {
                    // Unboxes the Float posted by the 0x21 branch.
                    float result = (float) msg.obj;
                    listener.onResultGot(result);
                }
                break;
            case 13:
                if (null != listener) {
                    listener.onUploadSuccess();
                }
                break;
            case 14:
                if (null != listener) {
                    listener.onUploadFail();
                }
                break;
            case 15:
                if (null != listener) {
                    listener.onNoRecords();
                }
                break;
            case 16:
                if (null != listener) {
                    listener.onGetVersion();
                }
                break;
            case 17:
                if (null != listener) {
                    listener.onBatteryInsufficient();
                }
                break;
            case 18:{
                if (null != listener) {
                    listener.onSyncComplete();
                }
                break;
            }
            case 9:
                syncTime();
                break;
            case 7:
                if (null != listener) {
                    listener.onConnectFail();
                }
                break;
        }
    }

    //设备通知
    private void enableNotify() {
        LogUtils.log("DeviceGZ", "notifyDevice");
        sendMessage(1, null);
        BleManager.getInstance().notify(device, "0000fc00-0000-1000-8000-00805f9b34fb",
                "0000fca1-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.log("DeviceGZ", "onNotifySuccess");
                        // Waits 500 ms after notifications are enabled before the time write,
                        // through code 9.
                        sendMessageDelayed(9, null, 500);
                    }

                    @Override
                    public void onNotifyFailure(BleException e) {
                        LogUtils.log("DeviceGZ", "onNotifyFailure: " + e.toString());
                        sendMessage(7, null);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Only packets starting with 0x51 are read; the second byte selects the
                        // event, and values not listed are ignored.
                        if (data[0] == (byte) (0x51)) {
                            switch (data[1]) {
                                case 0x00:
                                    sendMessage(18, null);
                                    break;
                                case 0x03:
                                    sendMessage(15, null);
                                    break;
                                case 0x11:
                                    sendMessage(11, null);
                                    break;
                                case 0x21:     //血糖数据
                                    String temp = "0";

                                    // The reading sits in bytes 8 and 9 with byte 8 as the high
                                    // byte. A shorter packet leaves "0" and is reported as no
                                    // records (code 15).
                                    if (data.length >= 10) {
                                        temp = HexUtil.formatHexString(new byte[]{data[8], data[9]});
                                    }

                                    int value = 0;
                                    try {
                                        value = Integer.parseInt(temp, 16);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    if (0 == value) {
                                        sendMessage(15, null);
                                    } else {
                                        // Divides by 18 and rounds half up to one decimal. For
                                        // example, bytes 00 90 give 144 and 144 / 18 = 8.0, while
                                        // bytes 00 64 give 100 / 18 = 5.555…, which becomes 5.6.
                                        float sugar = new BigDecimal((float) value / 18F)
                                                .setScale(1, BigDecimal.ROUND_HALF_UP)
                                                .floatValue();

                                        sendMessage(12, sugar);
                                    }
                                    break;
                                case 0x31:
                                    sendMessage(13, null);
                                    break;
                                case 0x33:
                                    sendMessage(17, null);
                                    break;
                                case 0x13:
                                    sendMessage(16, null);
                                    break;
                                case 0x23:
                                    sendMessage(14, null);
                                    break;
                            }
                        }
                    }
                });
    }

    //设置时间
    private void syncTime() {
        // Builds the time command in hex: "a0", then the seconds since the epoch as 8 hex digits
        // left-padded with zeros, then "00". For 255 seconds this is "a0000000ff00", which is six
        // bytes after conversion.
        LogUtils.log("DeviceGZ", "setTime");

        //0xa0 + time
        String time = "a0" + String.format("%8s", Long.toHexString(System.currentTimeMillis() / 1000)).replace(' ', '0');
        time = time + "00";

        LogUtils.log("DeviceGZ", "构造得到时间指令：" + time);

        BleManager.getInstance().write(device, "0000fc00-0000-1000-8000-00805f9b34fb",
                "0000fca0-0000-1000-8000-00805f9b34fb",
                HexUtil.hexStringToBytes(time), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.log("DeviceGZ", "setTime write success");
                        // A successful time write is what reports onStartSync (code 10), and a
                        // failed write reports a connection failure (code 7).
                        sendMessage(10, null);
                    }

                    @Override
                    public void onWriteFailure(BleException e) {
                        LogUtils.log("DeviceGZ", "setTime write fail: " + e.toString());
                        sendMessage(7, null);
                    }
                });
    }

    @Override
    public void start() {
        enableNotify();
    }

    @Override
    public void bind(@NonNull BleDevice device, SugarDeviceListener listener) {
        // Stored for start and disconnect; if the listener is null, events are dropped at
        // dispatch.
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void disconnect() {
        BleManager.getInstance().disconnect(device);
    }

    @Override
    public void release() {
        listener = null;
        // Removes the listener and queued messages; closing the BLE link is done separately
        // through disconnect.
        handler.removeCallbacksAndMessages(null);
    }
}
