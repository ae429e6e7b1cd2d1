/*
 * Counts recording time in half-second ticks on a java.util.Timer and calls an optional callback
 * after each tick. initTimer restarts the ticking, and cancelTimer stops it and zeroes the counts.
 * Separately, upDataTimeWithFlag advances the inherited minutes and seconds by one second on every
 * second call.
 */
package com.daltalix.help;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Mp3录音时,计时类
 */
public class Mp3RecordTimeCreater extends TimeCounter {
    private Timer timer = null;
    private TimerTask timerTask;

    private TimeScheduleCallBack callback;

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            // 计数加1并执行回调函数
            timeCount++;
            if (callback != null) {
                callback.run();
            }
        }
    }

    /* 重新初始化计时 */
    public void initTimer() {
        // Any earlier task is cancelled first so that two tasks never tick at once. The first tick
        // comes after 500 ms.
        tickCount = 0;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TickTask();
        timer.scheduleAtFixedRate(timerTask, 500, 500);
    }

    /* 将回调函数加入 */
    public void setTimeScheduleCallBack(TimeScheduleCallBack mcallback) {
        this.callback = mcallback;
    }


    /* 停止计时 */
    public void cancelTimer() {
        restTimeCount();
        tickCount = 0;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void removeCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    /* 时间加1秒 */
    public void upDataTime() {
        seconds++;
        if (seconds == 60) {
            seconds = 0;
            minutes++;
        }
    }


    private int timeCount = 0;

    public int getTimeCount() {
        return timeCount;
    }

    public void restTimeCount() {
        timeCount = 0;
    }

    private int tickCount = 0;// 回调次数

    public void upDataTimeWithFlag() {
        // Example: the second call advances seconds by one, the third does not, and the fourth
        // does again.
        tickCount++;
        if (tickCount == 2) {
            tickCount = 0;
            upDataTime();
        }
    }

    @Override
    public void clear() {
        super.clear();
        timeCount = 0;
    }
}
