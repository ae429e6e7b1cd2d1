/*
 * A thread that calls process over and over, between onBegin and onEnd on the same worker thread,
 * until requestStop clears running.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.common;


public class LoopThread extends Thread {
    private volatile boolean running = false;

    /**
     * 主方法
     */
    public void process() {
    }

    /**
     * 开始之前
     */
    public void onBegin() {
    }

    /**
     * 结束之后
     */
    public void onEnd() {
    }

    public void requestStop() {
        if (running) {
            running = false;
            interrupt();
        }
    }

    /**
     * Exceptions from process are printed and the loop goes on. Only running becoming false ends
     * it, and then onEnd still runs.
     */
    @Override
    public final void run() {
        onBegin();
        while (running) {
            try {
                process();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onEnd();
    }

    @Override
    public synchronized void start() {
        // Set before super.start so the first loop check in run already sees true.
        running = true;
        super.start();
    }
}
