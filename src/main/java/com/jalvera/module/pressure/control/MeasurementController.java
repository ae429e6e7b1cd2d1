/*
 * Interface for a blood pressure device driver. Callers set the BLE device and the listeners, then
 * start or stop measurements, configure and end monitoring, toggle the speaker, and finally
 * disconnect and release the driver.
 */
package com.jalvera.module.pressure.control;

import com.clj.fastble.data.BleDevice;

/**
 * 血压计驱动：BloodPressureController连上设备后按设备名创建（TSB-631为BlePressureMonitor，BPM-188为JmrController），
 * 之后的调用都经它转给设备
 */
public interface MeasurementController {

    void setDevice(BleDevice device);

    void setListener(PressureMeasureListener listener);

    void setSecondListener(PressureMeasureListener listener);

    /**
     * 开启动态监护：时长（小时，十六进制）、间隔（分钟，十六进制），第三个参数为true时不再检查电量
     */
    void configure(String duration, String interval, boolean continuous);

    void setSpeakerEnabled(boolean enable);

    boolean isMeasuring();

    String getSerialNumber();

    boolean isSpeakerOn();

    void startMeasure();

    void stopMeasure();

    /**
     * 结束动态监护：取回设备存储的测量记录
     */
    void fetchRecords();

    void disconnect();

    void release();
}
