/*
 * Receives parsed FHRInfo results and command bytes meant for the device.
 */
package com.daltalix.player;

import com.daltalix.data.FHRInfo;

public interface DataListener {
    void onFhrInfo(FHRInfo fhrInfo);
    void onCommand(byte[] command);
}
