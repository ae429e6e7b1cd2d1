/*
 * Holds one detail record as a mutable serializable bean whose getters and setters pass values
 * through untouched. The heart-rate and movement series are opaque Strings: nothing here parses
 * them, checks them against totalTime or average, or derives fmCount from fmData, so callers keep
 * these fields in step themselves.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class BDKFetalDetailData implements Serializable {
    /**
     * Boxed Long, so it stays null until set, unlike stamp, a primitive long that defaults to 0;
     * unboxing a null id into a long throws NullPointerException.
     */
    private Long id;
    private String dataId;
    private String userId;
    private String deviceId;//': 设备号,
    private String pregnantCount;
    private String startTime;//': 开始时间,
    private int totalTime;//': 总时间,
    private int average;//': 平均胎心,
    private String fhrData;//': 胎心曲线数据
    private String fmData;//': 胎动数据
    /**
     * audioText and audioPath are separate fields; setting one leaves the other as it was.
     */
    private String audioText;
    private long stamp;
    /**
     * Any int is accepted; no set of allowed values is enforced here.
     */
    private int upload;
    private int fmCount;
    /**
     * Stored as given; nothing here checks that the path exists.
     */
    private String audioPath;

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioText() {
        return audioText;
    }

    public int getAverage() {
        return average;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFhrData() {
        return fhrData;
    }

    public int getFmCount() {
        return fmCount;
    }

    public String getFmData() {
        return fmData;
    }

    public Long getId() {
        return id;
    }

    public String getPregnantCount() {
        return pregnantCount;
    }

    public long getStamp() {
        return stamp;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getUpload() {
        return upload;
    }

    public String getUserId() {
        return userId;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFhrData(String fhrData) {
        this.fhrData = fhrData;
    }

    public void setFmCount(int fmCount) {
        this.fmCount = fmCount;
    }

    public void setFmData(String fmData) {
        this.fmData = fmData;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPregnantCount(String pregnantCount) {
        this.pregnantCount = pregnantCount;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
