/*
 * Callbacks for a blood pressure device's connection, measurement, monitoring, speaker and battery
 * events, each method reporting one event. Readings arrive as BDKPressureData: one at a time for a
 * single measurement, or as a list for retrieved monitoring records.
 */
package com.jalvera.module.pressure.control;

import com.jalvera.module.pressure.data.BDKPressureData;

import java.util.List;

/**
 * 血压计的连接与测量事件，由BloodPressureController及其测量器在主线程回调
 */
public interface PressureMeasureListener {

    void onBluetoothDisabled();

    /** 测量已停止，或设备不可用 */
    void onStopped();

    /** 正在向设备发送指令 */
    void onBusy();

    void onSearchFinished();

    /** 设备握手完成（序列号已由onSerialNumber给出） */
    void onConnected();

    /** 单次测量的结果；测量失败时为null */
    void onRealtimePressure(BDKPressureData bloodPressure);

    void onMeasureStarted();

    /** 正在搜索、连接或测量 */
    void onMeasuring();

    /** 动态监护取回的全部记录 */
    void onMeasureResult(List<BDKPressureData> pressures);

    /**
     * Delivers the device serial number as text, ahead of onConnected.
     */
    void onSerialNumber(String message);

    /** 开始取回动态监护记录 */
    void onMeasureFinished();

    void onSeriesError();

    void onConnectFailed();

    /** 测量特征值订阅失败 */
    void onUuid();

    /** 单次测量失败 */
    void onFinished();

    void onUpgradeError();

    void onSpeakerState(boolean booleanSpeaker);

    /** 电量仍够本次监护，但余量不足10% */
    void onLowEnergy();

    void onDeviceNotFound();

    void onOverTime();

    void onDisconnected();

    /** 电量不够本次测量或监护 */
    void onEnergyTooLow();

    void onMonitorStarted();
}
