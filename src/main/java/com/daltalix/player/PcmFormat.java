/*
 * Pairs each PCM sample width in bytes with its Android AudioFormat encoding constant; only the
 * encoding has a getter.
 */
package com.daltalix.player;

import android.media.AudioFormat;

public enum PcmFormat {
    PCM_8BIT(1,AudioFormat.ENCODING_PCM_8BIT),
    PCM_16BIT(2,AudioFormat.ENCODING_PCM_16BIT);

    private int bytesPerSample;
    private int audioEncoding;

    PcmFormat(int bytesPerSample, int audioEncoding) {
        this.bytesPerSample = bytesPerSample;
        this.audioEncoding = audioEncoding;
    }

    public int getAudioEncoding() {
        return audioEncoding;
    }
}
