/*
 * Holds one measurement: a measure time string plus oxygen, pi and pulse values, in the same types
 * that BleOxygenListener.onMeasured delivers (int, float, int), as plain fields with getters and
 * setters.
 */
package com.jalvera.module.oxygen.data;

public class BDKOxygenData {

    private String measure_time;
    private int oxygen;
    private float pi;
    private int pulse;

    public String getMeasure_time() {
        return measure_time;
    }

    public int getOxygen() {
        return oxygen;
    }

    public float getPi() {
        return pi;
    }

    public int getPulse() {
        return pulse;
    }

    public void setMeasure_time(String measure_time) {
        this.measure_time = measure_time;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }
}
