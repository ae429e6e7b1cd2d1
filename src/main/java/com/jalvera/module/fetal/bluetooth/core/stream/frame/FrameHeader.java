package com.jalvera.module.fetal.bluetooth.core.stream.frame;

/**
 * One 10-byte data frame of the TXBA/TXBB doppler, field by field as FetalStreamManager unpacks
 * it: byte3 the heart rate, byte4 the signal, byte5 toco, byte6 fetal movement, mode and flag from
 * byte 7, level (battery 0-4) and flagBit4..7 from byte 8.
 */
public class FrameHeader {
    public int byte3;
    public int byte4;
    public byte byte5;
    public byte byte6;
    public byte mode;
    public byte flag;
    public byte level;
    public byte flagBit4;
    public byte flagBit5;
    public byte flagBit6;
    public byte flagBit7;
    public int frameRequest;
    public int eventRequest;
}
