/*
 * Measures wall-clock time from start(). A startTime of zero means the timer has not been started.
 */
package com.daltalix.help;

public class ElapsedTimer {

    private long startTime = 0;

    public void reset() {
        this.startTime = 0;
    }

    /**
     * When the timer is unstarted, this measures from the epoch, so it is nearly always true. The
     * comparison is strict, so exactly ms elapsed gives false.
     */
    public boolean hasElapsed(long ms) {
        long delta = System.currentTimeMillis() - startTime;
        return delta > ms;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    public boolean hasElapsedSinceStart(long ms) {
        if (isStarted()) {
            return hasElapsed(ms);
        } else {
            return false;
        }
    }

    public boolean isStarted() {
        return 0 != startTime;
    }
}
