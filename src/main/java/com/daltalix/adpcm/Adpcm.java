package com.daltalix.adpcm;

import com.luckcome.lmtpdecorder.help.ADPCM;

/**
 * Decodes a JP_100SP voice packet: 100 IMA ADPCM bytes from byte 3, followed by the decoder state
 * (predicted sample low and high byte, step index) in bytes 103..105, into 200 bytes of 8-bit
 * unsigned PCM at outOffset, scaled by gain around the silence level 128.
 */
public class Adpcm {

    public static void decode(byte[] packet, byte[] pcm, int outOffset, float gain) {
        ADPCM.decodeAdpcm(pcm, outOffset, packet, 3, 100, packet[103], packet[104], packet[105]);
        for (int i = outOffset; i < outOffset + 200; i++) {
            int sample = Math.round(((pcm[i] & 0xFF) - 128) * gain) + 128;
            pcm[i] = (byte) Math.max(0, Math.min(255, sample));
        }
    }
}
