package com.jalvera.module.ecg.bluetooth;

/**
 * 心电记录仪事件，XdmController在主线程回调
 */
public interface BleEventListener {
    /** 手机蓝牙未开启 */
    void onBluetoothDisabled();

    /** 准备出错：49网络，50序列号 */
    void onPrepareError(int code);

    /** 发给设备的命令（十六进制） */
    void onCommand(String command);

    /** 设备信息 */
    void onDeviceInfo(String series, String mac, boolean isMonitoring, String type);

    /** 搜索后连接设备失败 */
    void onDeviceConnectFailed();

    /** 数据传输进度（%） */
    void onProgress(int progress);

    /** 收齐的心电数据 */
    void onEcgData(String ecgData);

    /** 开始扫描 */
    void onScanning();

    /** 设备电量（%） */
    void onEnergy(int energy);

    /** 未找到设备 */
    void onDeviceNotFound();

    /** 设置监测出错：51~60 */
    void onMonitorError(int code);

    /** 开始接收数据 */
    void onReceiving();

    /** 接收数据时蓝牙连接失败 */
    void onBleConnectFailed();

    /** 连接意外断开 */
    void onDisconnected();

    /** 设备中没有监测数据 */
    void onEmptyData();

    /** 设备不是正在监测的设备 */
    void onDeviceNotMatched();

    /** 监测数据已过期 */
    void onDateOverdue();

    /** 传输完成 */
    void onProgressFinished();

    /** 设置夜间监测成功 */
    void onMonitorSetSuccess();
}
