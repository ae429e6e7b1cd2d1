/*
 * Event carrying one int value, which is 0 until set.
 */
package com.jalvera.module.main.event;

public class AnalysisEvent {

    private int value = 0;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
