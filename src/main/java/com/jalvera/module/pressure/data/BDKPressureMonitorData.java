/*
 * Serializable mutable record of one monitor pressure reading for a user and device string, with
 * the date split into year, month and day ints and a separate time string. Besides pulse and the
 * two pressures it carries groupID, longTime, interval, startTime and stamp, whose meaning comes
 * from the code that fills them. Setters store values unchecked, so keeping the split date, time
 * string and stamp consistent is up to the caller.
 */
package com.jalvera.module.pressure.data;

import java.io.Serializable;

public class BDKPressureMonitorData implements Serializable {
    /**
     * Boxed Long so it can stay null until assigned; every other numeric field defaults to 0.
     */
    private Long id;
    private String userID;//用户名
    private String deviceID;//设备编码
    private int year;//年
    private int month;//月
    private int day;//日
    private String time;//时间
    private int pulse;//脉搏
    private int systole;//压
    private int diastole;//舒张压
    private long stamp;
    private int groupID;
    /**
     * Declared int, unlike the long stamp and startTime, so it holds at most 2147483647.
     */
    private int longTime;
    private int interval;
    /**
     * Adding, removing or retyping fields changes the serialized form, so previously serialized
     * instances may not read back.
     */
    private long startTime;

    public int getDay() {
        return day;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getDiastole() {
        return diastole;
    }

    public int getGroupID() {
        return groupID;
    }

    public Long getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public int getLongTime() {
        return longTime;
    }

    public int getMonth() {
        return month;
    }

    public int getPulse() {
        return pulse;
    }

    public long getStamp() {
        return stamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSystole() {
        return systole;
    }

    public String getTime() {
        return time;
    }

    public String getUserID() {
        return userID;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDiastole(int diastole) {
        this.diastole = diastole;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLongTime(int longTime) {
        this.longTime = longTime;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSystole(int systole) {
        this.systole = systole;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
