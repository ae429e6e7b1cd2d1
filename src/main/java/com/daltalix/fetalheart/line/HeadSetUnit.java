/*
 * Turns wired-headset plug broadcasts and Bluetooth headset connection changes into calls on one
 * listener: plugged in, pulled out, or Bluetooth link dropped. The registered flag keeps
 * unregister() from unregistering a receiver that is not registered.
 */
package com.daltalix.fetalheart.line;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the audio path of the Doppler: a wired headset plugged in or out, and the Bluetooth
 * headset link dropping.
 */
public class HeadSetUnit {

    public interface HeadsetListerner {
        void blueHeadsetOut();

        void headsetIsIn(boolean isHeaderSetIn);

        void headsetOut();
    }

    private final Context context;
    private HeadsetListerner listener;
    private boolean registered;

    /**
     * Runs on the main thread for each matching broadcast while registered. Events arriving with
     * no listener set are dropped, not queued.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the sticky state delivered on registering is no change of the headset
            if (listener == null || isInitialStickyBroadcast()) {
                return;
            }
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A state of 1 means plugged in. Any other value, including a missing extra read
                // as 0, is reported as headsetOut().
                if (intent.getIntExtra("state", 0) == 1) {
                    listener.headsetIsIn(true);
                } else {
                    listener.headsetOut();
                }
            } else if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED) {
                listener.blueHeadsetOut();
            }
        }
    };

    public HeadSetUnit(Context context) {
        this.context = context;
    }

    public void setHeadsetListerner(HeadsetListerner listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
