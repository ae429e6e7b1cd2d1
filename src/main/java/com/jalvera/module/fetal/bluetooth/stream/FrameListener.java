/*
 * Receives each decoded header frame from FetalStreamManager, called on its decode thread.
 */
package com.jalvera.module.fetal.bluetooth.stream;

import com.jalvera.module.fetal.bluetooth.core.stream.frame.FrameHeader;

public interface FrameListener {

    void onFrame(FrameHeader header);
}
