/*
 * Runs an MP3 encoder on its own looper thread. At each AudioRecord periodic notification,
 * encode() takes up to one buffer of samples from the ring buffer. It passes them to the consumer,
 * if one is set, as little-endian PCM bytes, and writes SimpleLame's MP3 output to the stream. The
 * thread must be started before getHandler(), which blocks on the latch until the handler exists.
 * Message 1 drains what is left, writes the encoder's last frames and quits the looper, so run()
 * returns.
 */
package com.daltalix.fetalheart.line;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltalix.process.SimpleLame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * Drains the recorder's ring buffer at each AudioRecord position update, encodes the samples to
 * MP3 through SimpleLame into the output stream (when one is set) and hands the PCM to the
 * consumer. Message 1 on its handler drains the rest, flushes the encoder and ends the thread.
 */
public class EncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    private final RingBuffer ringBuffer;
    private final short[] samples;
    private final byte[] mp3Buffer;
    private final PcmConsumer consumer;
    private final CountDownLatch ready = new CountDownLatch(1);
    private FileOutputStream outputStream;
    private Handler handler;

    public EncodeThread(RingBuffer ringBuffer, FileOutputStream outputStream, int bufferSize) {
        this(ringBuffer, outputStream, bufferSize, null);
    }

    public EncodeThread(RingBuffer ringBuffer, FileOutputStream outputStream, int bufferSize, PcmConsumer consumer) {
        this.ringBuffer = ringBuffer;
        this.outputStream = outputStream;
        this.consumer = consumer;
        samples = new short[bufferSize];
        // Room for the encoder output of one full buffer: for bufferSize 1024 this is 7200 + 1024
        // * 2 * 1.25 = 9760 bytes.
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    public void setOutputStream(FileOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void run() {
        // The looper is prepared before the Handler is built, so the handler is bound to this
        // thread's queue and its messages run here one at a time.
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The empty body repeats encode() until the ring buffer yields nothing, so
                    // samples buffered before the stop message still reach the stream.
                    while (encode() > 0) {
                    }
                    // flush() also closes the static encoder, so no further encode can run until
                    // SimpleLame.init() is called again.
                    write(mp3Buffer, SimpleLame.flush(mp3Buffer));
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after handler is assigned, so a waiting getHandler() sees the handler
        // set.
        ready.countDown();
        Looper.loop();
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the flag is restored and the handler returned may still
            // be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    private int encode() {
        // count can be less than samples.length when less is buffered, and 0 when the buffer is
        // empty, which ends the drain loop.
        int count = ringBuffer.read(samples, samples.length);
        if (count > 0) {
            if (consumer != null) {
                // A new buffer is made on each call, holding only the count samples just read.
                ByteBuffer pcm = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
                pcm.asShortBuffer().put(samples, 0, count);
                consumer.write(pcm);
            }
            write(mp3Buffer, SimpleLame.encode(samples, count, mp3Buffer));
        }
        return count;
    }

    private void write(byte[] data, int length) {
        // With no stream set, the MP3 bytes are dropped but the consumer still gets PCM. A write
        // error is printed and encoding goes on.
        if (outputStream != null && length > 0) {
            try {
                outputStream.write(data, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encode();
    }
}
