/*
 * Base class for device connections that holds the data listener, the message Handler and an
 * elapsed timer shared with subclasses. isReady() depends on that timer, which subclasses start as
 * data arrives and reset when a link comes up.
 */
package com.daltalix.connection;

import android.os.Handler;

import com.daltalix.help.ElapsedTimer;
import com.daltalix.player.FhrController;

public abstract class AbstractConnection
        implements DeviceConnection {

    public FhrController listener;
    protected ElapsedTimer timeout;
    protected Handler handler;

    public AbstractConnection(FhrController listener, Handler handler) {
        this.listener = null;
        this.handler = null;
        timeout = new ElapsedTimer();
        this.listener = listener;
        this.handler = handler;
    }

    public boolean isReady() {
        // The result depends on the timer being started; BasicConnection's read loop and
        // BleGattCallback's notification handler restart it on every incoming chunk.
        return timeout.hasElapsedSinceStart(3000L);
    }
}
