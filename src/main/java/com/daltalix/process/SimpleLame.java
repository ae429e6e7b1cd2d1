package com.daltalix.process;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

/**
 * The MP3 encoder of the line recorder, on the served Java port of LAME (jump3r) in place of the
 * native libmp3lame: init() sets it up for 16-bit mono input, encode() turns samples into MP3 bytes,
 * flush() gives the last frames.
 */
public class SimpleLame {
    private static LameEncoder encoder;

    public static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
        encoder = new LameEncoder(new AudioFormat(inSampleRate, 16, outChannels, true, false),
                outBitrate, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
    }

    public static int encode(short[] samples, int count, byte[] mp3Buffer) {
        ByteBuffer pcm = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(samples, 0, count);
        return encoder.encodeBuffer(pcm.array(), 0, count * 2, mp3Buffer);
    }

    public static int flush(byte[] mp3Buffer) {
        int length = encoder.encodeFinish(mp3Buffer);
        encoder.close();
        return length;
    }
}
