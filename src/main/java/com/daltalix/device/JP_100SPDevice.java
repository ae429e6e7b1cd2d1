/*
 * Protocol for JP_100SP devices. Packets start with the two HEADER bytes, type byte 10 marks data
 * and 5 marks voice, and voice is decoded into a 200-byte PCM buffer. The toco-reset and wake-up
 * commands are built from the strings "0101" and "0202" through PushInfo and PacketBuilder.
 * parseResult() rejects packets that fail DataPacket.isValid() and unpacks bit fields into
 * FhrData.
 */
package com.daltalix.device;

import com.daltalix.adpcm.Adpcm;
import com.daltalix.data.DataPacket;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.FhrData;
import com.daltalix.packet.PacketBuilder;
import com.daltalix.packet.PushInfo;

public class JP_100SPDevice implements DeviceConfig {

    private String serial;
    private int mode = 0;
    public static final byte HEADER[] = new byte[]{
            -2, -96
    };

    private byte[] buildCommand(String cmd) {
        PushInfo pushInfo = new PushInfo(cmd);
        PacketBuilder builder = new PacketBuilder(pushInfo);
        return builder.getPacket();
    }

    public void initSerials(String serial) {
        this.serial = serial;
    }

    public void setSerialAndMode(String serial, int mode) {
        this.serial = serial;
        this.mode = mode;
    }

    /**
     * Mode 0 accepts any serial not starting with "JPD100S", mode 1 accepts every serial, and
     * other modes accept none. Mode 0 needs serial to be set first.
     */
    public boolean isSerialSupported() {
        boolean flag = false;
        if (mode == 0) {
            if (!serial.startsWith("JPD100S"))
                flag = true;
        } else
        if (mode == 1)
            flag = true;
        return flag;
    }

    public boolean isHeader(byte data, byte data1) {
        return data == HEADER[0] && data1 == HEADER[1];
    }

    public boolean isData(byte data) {
        return data == 10;
    }

    public boolean isVoice(byte data) {
        return data == 5;
    }

    public byte[] adpcm(byte adpcm[]) {
        byte pcm[] = new byte[200];
        Adpcm.decode(adpcm, pcm, 0, 1.0F);
        return pcm;
    }

    public byte[] getTocoResetCmd(){
        return buildCommand("0101");
    }

    public byte[] getBabyWakeUpCmd(){
        return buildCommand("0202");
    }

    public FHRInfo parseResult(DataPacket packet) {
        // Returns null for a packet that fails the checksum or is not type 2, so callers must
        // handle null.
        if (!packet.isValid()){
            return null;
        }

        byte data[] = packet.data;
        FhrData fhrData = new FhrData();
        fhrData.fhr = data[3] & 0xFF;
        fhrData.toco = data[4];
        // data[5] packs three values: bit 7 is the afm flag, bit 6 is fm, and the low six bits are
        // afm, which is kept only when the flag is set.
        fhrData.afmFlag = (byte) (((data[5] & 0x80) != 0) ? 1 : 0);
        fhrData.fm = (byte) (((data[5] & 0x40) != 0) ? 1 : 0);
        if (fhrData.afmFlag > 0){
            fhrData.afm = (byte) (0x3f & data[5]);
        }

        // data[6] holds the power in its low 3 bits and the version in its high 5: 0x4D gives
        // power 5 and version 9.
        fhrData.realDevicePower = (byte) (data[6] & 0x07);
        fhrData.hardVersionCode = (byte) ((data[6] & 0xF8) >> 3);

        // Bits 7 to 4 of data[7] are single-bit flags, and the low nibble is the volume, 0–15.
        fhrData.haveVolumeControl = (byte) ((data[7] & 0x80) != 0 ? 1 : 0);
        fhrData.haveToco = (byte) ((data[7] & 0x40) != 0 ? 1 : 0);
        fhrData.tocoResetSuccess = (byte) ((data[7] & 0x20) != 0 ? 1 : 0);
        fhrData.wakeUpSuccess = (byte) ((data[7] & 0x10) != 0 ? 1 : 0);
        fhrData.volume = (byte) (data[7] & 0x0f);
        return fhrData;
    }
}
