/*
 * Protocol for LKN devices, with header 0x55 0xAA. Type bytes 1 or 3 mark data and 8 or 9 mark
 * voice, and voice is decoded into 200 PCM bytes by ADPCM.decodeAdpcm. Commands are 9-byte frames
 * that end in a checksum. parseResult() unpacks bytes 3–8 into FhrExtendedData without a validity
 * check, and the wake-up command is an empty array.
 */
package com.daltalix.device;

import com.daltalix.data.DataPacket;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.FhrExtendedData;
import com.luckcome.lmtpdecorder.help.ADPCM;

public class LKNDevice implements DeviceConfig {

    public static final byte[] HEADER = new byte[]{0x55, (byte) 0xaa};


    // sum of the bytes from index 3 up to (not including) the last byte
    private byte checksum(byte[] data) {
        byte sum = 0;
        // For a 9-byte frame len is 5, so indices 3..7 are summed. For buildCommand(1) that is
        // 0xFF+0x01+0x01+0xFF+0xFF, which wraps to 0xFF.
        int len = data.length - 4;
        for (int i = 0; i < len; i++) {
            sum = (byte) ((sum + data[i + 3]) & 0xFF);
        }
        return sum;
    }

    private byte[] buildCommand(int control) {
        byte cmd[] = new byte[9];
        byte sendControl = 0;
        // A control value outside 0..3 is sent as 0.
        if (control > 3 || control < 0) {
            sendControl = 0;
        } else {
            sendControl = (byte) control;
        }
        cmd[0] = 0x55;
        cmd[1] = (byte) 0xaa;

        cmd[2] = 0x0A;
        cmd[3] = (byte) 0xff;
        cmd[4] = sendControl;
        cmd[5] = 0x01;
        cmd[6] = (byte) 0xff;
        cmd[7] = (byte) 0xff;

        cmd[8] = checksum(cmd);
        return cmd;
    }

    @Override
    public boolean isHeader(byte data0, byte data1) {
        return data0 == HEADER[0] && data1 == HEADER[1];
    }

    @Override
    public boolean isData(byte data) {
        return data == 0x01 || data == 0x03;
    }

    @Override
    public boolean isVoice(byte data) {
        return data == 0x08 || data == 0x09;
    }

    @Override
    public byte[] adpcm(byte[] adpcm) {
        byte pcm[] = new byte[200];
        // Reads 100 bytes starting at index 3 and passes the bytes at 104–106 as extra arguments,
        // so the input must hold at least 107 bytes (VOICE_LEN).
        ADPCM.decodeAdpcm(pcm, 0, adpcm, 3, 100, adpcm[104], adpcm[105], adpcm[106]);
        return pcm;
    }

    @Override
    public byte[] getTocoResetCmd() {
        return buildCommand(0x01);
    }

    @Override
    public byte[] getBabyWakeUpCmd() {
        return new byte[0];
    }

    @Override
    public FHRInfo parseResult(DataPacket packet) {
        byte data[] = packet.data;
        FhrExtendedData fhrData = new FhrExtendedData();
        fhrData.fhr = data[3] & 0xFF;
        fhrData.reserved = data[4] & (0xFF);
        fhrData.toco = data[5];
        fhrData.fm = data[6];
        // afm takes only the low 2 bits of data[7], and hardFlag takes bit 6.
        fhrData.afm = (byte) (data[7] & 0x03);
        fhrData.hardFlag = (byte) ((data[7] & 64) != 0 ? 1 : 0);
        // In data[8], 0x93 gives power 3, tocoResetFlag 1, wakeUpFlag 0, volume 0 and
        // volumeControlFlag 1.
        fhrData.realDevicePower = (byte) (data[8] & 0x07);
        fhrData.tocoResetFlag = (byte) ((data[8] & 0x10) != 0 ? 1 : 0);
        fhrData.wakeUpFlag = (byte) ((data[8] & 0x20) != 0 ? 1 : 0);
        fhrData.volume = (byte) ((data[8] & 0x40) != 0 ? 1 : 0);
        fhrData.volumeControlFlag = (byte) ((data[8] & 0x80) == 0 ? 0 : 1);
        return fhrData;
    }
}
