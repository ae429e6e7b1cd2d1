/*
 * Holds one parsed frame; a short frame fills only the first 10 bytes.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.frame;

public class FrameData {
    public int type =0;  // 帧类型：1 长帧(107字节)，2 短帧(10字节)

    public byte[] data = new byte[107];
}
