package com.daltalix.help;

/**
 * Run by Mp3RecordTimeCreater on its timer thread at every tick.
 */
public interface TimeScheduleCallBack {

    void run();
}
