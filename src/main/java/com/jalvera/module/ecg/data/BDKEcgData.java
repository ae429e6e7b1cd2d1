/*
 * Holds one stored ECG record with every field as a string. EcgDataDao copies each field to or
 * from one column of the ecg_diagram table when inserting and when reading rows in queryByUserId
 * and queryById.
 */
package com.jalvera.module.ecg.data;

/**
 * 心电数据
 *
 */

public class BDKEcgData {

    /**
     * 数据ID
     */
    private String dataID;
    /**
     * 用户ID
     */
    private String userID;
    /**
     * 配件ID
     */
    private String accessoriesid;
    /**
     * 系列ID
     */
    private String accessoriesType;
    /**
     * 上传时间
     */
    private String uploadTime;
    /**
     * 测量时间
     */
    private String measureTime;
    /**
     * 诊断时间
     */
    private String diagnosisTime;
    /**
     * 测量设备ID
     */
    private String deviceID;
    /**
     * 图表数据
     */
    private String ecgData;

    /**
     * 测量模式
     */
    private String measuremode;

    /**
     * 状态
     */
    private String status;

    /**
     * dataID is inserted as the integer _id primary key, and queryById matches against it. Rows
     * read back return _id as text from the cursor.
     */
    public String getDataID() {
        return dataID;
    }

    public void setDataID(String dataID) {
        this.dataID = dataID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAccessoriesid() {
        return accessoriesid;
    }

    public void setAccessoriesid(String accessoriesid) {
        this.accessoriesid = accessoriesid;
    }

    public String getAccessoriesType() {
        return accessoriesType;
    }

    public void setAccessoriesType(String accessoriesType) {
        this.accessoriesType = accessoriesType;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getDiagnosisTime() {
        return diagnosisTime;
    }

    public void setDiagnosisTime(String diagnosisTime) {
        this.diagnosisTime = diagnosisTime;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * The chart data is stored in the diagramData column, not in a column named ecgData.
     */
    public String getEcgData() {
        return ecgData;
    }

    public void setEcgData(String ecgData) {
        this.ecgData = ecgData;
    }

    /**
     * deleteMoreRecord only removes rows whose status is the text "-1". updateStatus and
     * updateDiagnosisAndStatus rewrite this value on every row that shares an accessoriesid.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;

    }

    /**
     * Backed by the measuremode field and column. The DAO's deleteMoreRecord and hasMoreRecord
     * match rows whose mode is the text "more".
     */
    public String getMode() {
        return measuremode;
    }

    public void setMode(String measuremode) {
        this.measuremode = measuremode;
    }
}
