/*
 * 30 s connect watchdog: if no data has arrived yet, it reports the same outcome as a service
 * STATUS_CONNECT_FAIL.
 */
package com.daltalix.fetalheart;

import android.util.Log;

class HeartTimeoutTask implements Runnable {
    final ADFetalHeart heart;

    HeartTimeoutTask(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void run() {
        Log.e("Terry", "30000L超时了");
        if(!heart.connected){
            heart.handleServiceStatus(-1);
        }
    }
}
