/*
 * Callbacks for one glucose meter session, from starting a connection through syncing and
 * uploading a reading in mmol/L to completion, plus the failure cases along the way.
 */
package com.jalvera.module.sugar.ble;

/**
 * 血糖仪连接与同步状态回调，由SugarController及设备协议在主线程回调
 */
public interface SugarDeviceListener {
    void onStartConnect();

    void onDeviceNotFound();

    void onConnectFail();

    void onBleNotReady();

    void onDisconnected();

    void onStartSync(String name);

    void onUploadStart();

    void onResultGot(float mmolPerL);

    void onUploadSuccess();

    void onUploadFail();

    void onNoRecords();

    void onGetVersion();

    void onBatteryInsufficient();

    void onSyncComplete();
}
