/*
 * Receives service callbacks for ADFetalHeart. The first data callback only marks the connection
 * live, posts the success notice to the main thread and cancels the watchdog. Later callbacks
 * store non-null readings, and status codes go to handleServiceStatus.
 */
package com.daltalix.fetalheart;

import com.daltalix.coreservice.BlueServiceCallBack;
import com.daltalix.data.FHRInfo;

class BlueCallbackImpl implements BlueServiceCallBack {
    final ADFetalHeart heart;

    BlueCallbackImpl(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void dispInfor(FHRInfo info) {
        if (!heart.connected) {
            heart.connected = true;
            if (heart.connectCallback != null) {
                heart.handler.post(new ConnectSuccessNotifier(this));
            }
            heart.handler.removeCallbacks(heart.timeoutTask);
        } else {
            if (info != null)
                heart.fhrInfo = info;
        }
    }

    @Override
    public void dispServiceStatus(int i) {
        heart.handleServiceStatus(i);

    }
}
