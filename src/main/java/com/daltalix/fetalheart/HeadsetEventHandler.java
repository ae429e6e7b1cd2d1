/*
 * Turns wired and Bluetooth headset unplug events into onConnectFail(false) on the connect
 * callback; plug-in events are ignored.
 */
package com.daltalix.fetalheart;

import com.daltalix.fetalheart.line.HeadSetUnit;

class HeadsetEventHandler implements HeadSetUnit.HeadsetListerner {
    final ADFetalHeart heart;

    HeadsetEventHandler(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void blueHeadsetOut() {
        heart.connectCallback.onConnectFail(false);
    }

    @Override
    public void headsetIsIn(boolean isHeaderSetIn) {

    }

    @Override
    public void headsetOut() {
        heart.connectCallback.onConnectFail(false);
    }
}
