/*
 * Main-thread Runnable posted by BlueCallbackImpl when a connect callback is set; it reports the
 * device from the latest connect call.
 */
package com.daltalix.fetalheart;

class ConnectSuccessNotifier implements Runnable {
    final BlueCallbackImpl outer;

    ConnectSuccessNotifier(BlueCallbackImpl outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.heart.connectCallback.onConnectSuccess(outer.heart.device);
    }
}
