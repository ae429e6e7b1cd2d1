/*
 * Mutable holder for one pressure reading: systolic, diastolic and mean arterial values plus pulse
 * rate as floats, and a Calendar for when it was taken. Setters store values as given with no
 * checks, and nothing derives the mean from the other two, so a caller must set it. Floats left
 * unset read as 0 and the Calendar as null.
 */
package com.jalvera.module.pressure.data;

import java.util.Calendar;

public class BDKPressureData {
    private float systolic;//压
    private float diastolic;//舒张压
    private float meanArterialPressure;//平均
    private Calendar calendar;//时间
    private float pulseRate;//脉率

    public Calendar getCalendar() {
        return calendar;
    }

    public float getDiastolic() {
        return diastolic;
    }

    public float getMeanArterialPressure() {
        return meanArterialPressure;
    }

    public float getPulseRate() {
        return pulseRate;
    }

    public float getSystolic() {
        return systolic;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDiastolic(float diastolic) {
        this.diastolic = diastolic;
    }

    public void setMeanArterialPressure(float meanArterialPressure) {
        this.meanArterialPressure = meanArterialPressure;
    }

    public void setPulseRate(float pulseRate) {
        this.pulseRate = pulseRate;
    }

    public void setSystolic(float systolic) {
        this.systolic = systolic;
    }
}
