package com.daltalix.coreservice;

import com.daltalix.data.FHRInfo;

/**
 * What BaseBluetoothService reports to its client: each decoded reading, and each status (the
 * service's BLUETOOTH_* / RECORDING_* codes).
 */
public interface BlueServiceCallBack {

    void dispInfor(FHRInfo info);

    void dispServiceStatus(int status);
}
