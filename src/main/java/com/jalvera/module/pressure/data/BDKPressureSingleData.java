/*
 * Serializable mutable record of one single pressure reading for a user and device string, with
 * the date split into year, month and day ints, a time string, pulse, the two pressures, an upload
 * int and a long stamp. Setters store values unchecked, so keeping the date parts, time and stamp
 * consistent is up to the caller.
 */
package com.jalvera.module.pressure.data;

import java.io.Serializable;

public class BDKPressureSingleData implements Serializable {
    /**
     * Boxed Long so it can stay null until assigned; the int and long fields default to 0.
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
    /**
     * Held as an int, not a boolean; setUpload accepts any value.
     */
    private int upload;
    private long stamp;

    public int getDay() {
        return day;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getDiastole() {
        return diastole;
    }

    public Long getId() {
        return id;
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

    public int getSystole() {
        return systole;
    }

    public String getTime() {
        return time;
    }

    public int getUpload() {
        return upload;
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

    public void setId(Long id) {
        this.id = id;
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

    public void setSystole(int systole) {
        this.systole = systole;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
