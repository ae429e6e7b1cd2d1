/*
 * Talks to the meter model chosen for names containing XTBB. start enables notifications and, 500
 * ms after they are on, reports the sync start directly, with no time write. Each 8-byte
 * notification is checked in bytes 4 to 6. A status frame reports upload start, and a frame marked
 * in byte 6 carries a reading in bytes 4 and 5. As in GzDeviceProtocol, callbacks post codes to
 * WhHandler and dispatchMessage turns them into listener calls. bind must come before start.
 */
package com.jalvera.module.sugar.ble;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.jalvera.lib.common.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class WhDeviceProtocol implements DeviceProtocol {
    private SugarDeviceListener listener = null;
    /**
     * Bound to the Looper of the constructing thread, and every listener call happens there.
     */
    private final WhHandler handler = new WhHandler(this);
    private BleDevice device = null;

    private static final class WhHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the protocol alive; if it has been collected,
         * they are dropped.
         */
        private final WeakReference<WhDeviceProtocol> controller;

        WhHandler(WhDeviceProtocol protocol) {
            controller = new WeakReference<>(protocol);
        }

        @Override
        public void handleMessage(Message msg) {
            WhDeviceProtocol protocol = controller.get();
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
     * Same code mapping as GzDeviceProtocol without code 9: codes 10 to 18 are listener events, 12
     * carries the Float reading and 7 is a failed connection.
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
            case 7:
                if (null != listener) {
                    listener.onConnectFail();
                }
                break;
        }
    }

    private void enableNotify() {
        LogUtils.log("DeviceWH", "notifyDevice");
        sendMessage(1, null);

        BleManager.getInstance().notify(device,
                "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.log("DeviceWH", "onNotifySuccess");

                        // Code 10 is sent 500 ms after notifications are enabled, with no time
                        // write in between.
                        sendMessageDelayed(10, null, 500);
                    }

                    @Override
                    public void onNotifyFailure(BleException e) {
                        LogUtils.log("DeviceWH", "onNotifyFailure: " + e.toString());
                        sendMessage(7, null);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtils.log("DeviceWH", "onCharacteristicChanged: " + HexUtil.formatHexString(data, true));
                        // Packets of any other length are only logged.
                        if (data.length == 8) {
                            String firstS = HexUtil.formatHexString(new byte[]{data[4]});
                            String secondS = HexUtil.formatHexString(new byte[]{data[5]});
                            String thirdS = HexUtil.formatHexString(new byte[]{data[6]});
                            String valueS = HexUtil.formatHexString(new byte[]{data[4], data[5]});

                            // Byte 4 formatting as 55 and byte 6 as BB mark a status frame. Any
                            // byte 5 other than AA or BB then triggers upload start (code 11).
                            if (firstS.equals("55") && thirdS.equals("BB")) {
                                if (!secondS.equals("AA") && !secondS.equals("BB")) {
                                    // the status code is only validated, its value is not used
                                    try {
                                        Integer.parseInt(secondS, 16);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    sendMessage(11, null);
                                }
                            } else if (thirdS.equals("88")) {
                                int value = 0;
                                try {
                                    value = Integer.parseInt(valueS, 16);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                if (0 == value) {
                                    sendMessage(15, null);
                                } else {
                                    float sugar = new BigDecimal((float) value / 18F).
                                            setScale(1, BigDecimal.ROUND_HALF_UP).
                                            floatValue();

                                    sendMessage(12, sugar);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void start() {
        enableNotify();
    }

    @Override
    public void bind(@NonNull BleDevice device, SugarDeviceListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void disconnect() {
        BleManager.getInstance().disconnect(device);
    }

    @Override
    public void release() {
        // Drops the listener and queued messages; the BLE link is closed only through disconnect.
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
