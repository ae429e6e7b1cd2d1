/*
 * Plays raw PCM through an Android AudioTrack in streaming mode: start opens the track and begins
 * playback, write queues bytes, and release frees the track, so writes belong between start and
 * release.
 */
package com.daltalix.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.daltalix.player.PcmFormat;

public class AudioPlayer {
    private static final PcmFormat DEFAULT_FORMAT = PcmFormat.PCM_8BIT;

    public AudioTrack audioTrack = null;

    public void start(){
        int outBufferSize = AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_MONO, DEFAULT_FORMAT.getAudioEncoding());
        // 4000 Hz mono at the default 8-bit encoding, with a buffer six times the platform minimum
        // for those settings.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,4000, AudioFormat.CHANNEL_OUT_MONO, DEFAULT_FORMAT.getAudioEncoding(), outBufferSize*6, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void write(byte[] bytes, int offset, int size){
        audioTrack.write(bytes,offset,size);
    }

    public void release(){
        audioTrack.release();
        audioTrack=null;
    }
}
