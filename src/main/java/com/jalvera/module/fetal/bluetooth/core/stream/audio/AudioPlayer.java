/*
 * Plays raw 8-bit mono PCM at 4000 Hz through an AudioTrack in streaming mode. Call start before
 * write, because release frees the track and sets the field back to null.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 简单播放器 负责把声音流资料写入AudioTrack。
 *
 *
 * PCM 4000 8BIT
 */
public class AudioPlayer {
    public AudioTrack track = null;

    /**
     * 缓冲区为最小缓冲的3倍
     */
    public void start() {
        // This is the minimum buffer size for this exact rate, channel and encoding, and the track
        // gets three times it.
        int min = AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
        track = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                4000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT,
                min * 3,
                AudioTrack.MODE_STREAM);
        track.play();
    }

    public void write(byte[] pcm, int offset, int len) {
       track.write(pcm, offset, len);
    }

    public void release() {
        track.release();
        track = null;
    }
}
