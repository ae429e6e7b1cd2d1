/*
 * Moves a device byte stream from input to outputs: feedData and writeData append bytes to a ring
 * buffer while running, and a ReaderThread cuts the buffer into packets. Voice packets are decoded
 * by the DeviceConfig and sent to the audio player, an optional WAV file and the sample listener;
 * result packets are parsed into FHRInfo for the data listener. prepare must run first, since it
 * creates the ring buffer, store and audio player that setDeviceConfig, start and release use. A
 * toco reset sent with repeat is resent once if four results pass without confirmation.
 */
package com.daltalix.player;

import com.daltalix.audio.AudioPlayer;
import com.daltalix.data.DataPacket;
import com.daltalix.data.FHRInfo;
import com.daltalix.data.SampleStore;
import com.daltalix.device.DeviceConfig;
import com.daltalix.help.LoopThread;
import com.daltalix.util.RingBuffer;
import com.daltalix.wav.WavRecorder;

import java.util.Arrays;

public class FhrController {
    private SampleStore dataStore = null;
    private ReaderThread readerThread = null;
    private AudioPlayer audioPlayer = null;
    private float volume = 1.0f;
    private RingBuffer ringBuffer = null;
    private DataListener dataListener = null;
    /**
     * Gates input and recording; start sets it true and requestStop sets it false.
     */
    private boolean running = false;
    private boolean recording = false;
    /**
     * Voice reaches the speaker only when true; off by default.
     */
    private boolean audioEnabled = false;

    // results left to wait for a toco reset confirmation
    private int tocoResetCountdown = 0;
    // results left to wait for a baby wake-up confirmation
    private int babyWakeUpCountdown = 0;

    /**
     * Supplies header checks, packet lengths, decoding and commands; packets are ignored while it
     * is null.
     */
    private DeviceConfig deviceConfig;
    private RawDataListener rawListener;
    private ByteListener sampleListener;
    /**
     * Created anew on each successful startRecording.
     */
    private WavRecorder fileRecorder = null;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setSampleListener(ByteListener sampleListener) {
        this.sampleListener = sampleListener;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
        // ringBuffer must already exist, so prepare has to run before this.
        ringBuffer.clear(); // drop buffered data when the device config changes.
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void writeData(byte[] incomeData) {
        if (running) {
            // The whole array is queued; bytes are dropped while stopped or once the buffer is
            // full.
            ringBuffer.write(incomeData, incomeData.length);
        }
    }

    public void feedData(byte[] receivedBytes, int offset, int count) {
        if (running) {
            ringBuffer.write(receivedBytes, offset, count);
            if (rawListener != null) {
                // The listener gets its own copy, independent of the caller's array, and gets it
                // even if the ring buffer kept fewer bytes.
                byte[] copy = Arrays.copyOfRange(receivedBytes, offset, offset + count);
                rawListener.onAudioData(copy);
            }
        }
    }


    // prepares the buffers and the audio output
    public boolean prepare() {
        ringBuffer = new RingBuffer();
        dataStore = new SampleStore();

        audioPlayer = new AudioPlayer();
        // Playback starts here, before any data arrives; running stays false until start.
        audioPlayer.start();

        running = false;
        return true;
    }

    public boolean startRecording(String filename) {
        if (!running) {
            recording = false;
        } else {
            // Unread bytes are discarded so the file holds only data arriving after this call.
            ringBuffer.clear();
            fileRecorder = new WavRecorder();
            fileRecorder.start(filename);
            recording = true;
        }
        // False, with no file created, when the controller is not running.
        return this.recording;
    }

    // start
    public void start() {
        // create reader thread
        readerThread = new ReaderThread();
        if (readerThread != null) {
            readerThread.start();
        }
        // The thread is started before running turns true, so bytes fed in between are dropped.
        running = true;
    }

    public void sendTocoReset(boolean repeat) {
        if (dataListener != null) {
            dataListener.onCommand(getDeviceConfig().getTocoResetCmd());
            if (repeat) {
                // Adds four result packets of waiting for a confirmation; handlePacket counts them
                // down.
                extendTocoReset();
            }
        }
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void sendBabyWakeUp(boolean repeat) {
        if (dataListener != null) {
            dataListener.onCommand(getDeviceConfig().getBabyWakeUpCmd());
        }
    }

    // stops recording and the reader thread.
    public void requestStop() {
        if (recording) {
            // Recording must stop before running turns false, because stopRecording only acts
            // while running.
            stopRecording();
        }
        // stop the reading loop
        running = false;
        if (readerThread != null) {
            readerThread.requestStop();
        }
        // The next start creates a fresh ReaderThread.
        readerThread = null;
    }

    // release.
    public void release() {
        if (running) {
            requestStop();
        }
        dataStore = null;
        dataListener = null;
        // Needs the player created by prepare.
        audioPlayer.release();
    }


    public boolean isRunning() {
        return running;
    }

    public void stopRecording() {
        if (running && recording && fileRecorder != null) {
            recording = false;
            fileRecorder.finish();
        }
    }

    private void handlePacket(DataPacket packet) {
        if (packet.type == 1) {
            // sample data
            if (deviceConfig != null) {
                byte[] data = deviceConfig.adpcm(packet.data);

                if (audioPlayer != null && audioEnabled) {
                    // Only the first 200 decoded bytes go to the speaker.
                    audioPlayer.write(data, 0, 200);
                }
                if (recording && fileRecorder != null) {
                    fileRecorder.write(data);
                }
                if (sampleListener != null) {
                    // The listener gets the last raw byte, not a decoded one, sign-extended to
                    // int.
                    sampleListener.onVoiceByte(packet.data[packet.data.length - 1]);
                }
            }
        } else if (packet.type == 2) {
            if (deviceConfig != null) {
                // fhr may be null; the countdowns below still run and treat a null as unconfirmed.
                FHRInfo fhr = deviceConfig.parseResult(packet);
                if (dataListener != null && fhr != null) {
                    dataListener.onFhrInfo(fhr);
                }

                // 是否重置tocoReset
                if (tocoResetCountdown > 0) {
                    // Example: after sendTocoReset(true) the countdown is 4; three unconfirmed
                    // results take it to 1, the fourth to 0 and trigger one resend with repeat
                    // false, so no new countdown starts. A confirming result ends the wait early.
                    if (fhr != null && fhr.isTocoResetSuccess()) {
                        tocoResetCountdown = 0;
                    } else {
                        --tocoResetCountdown;
                        if (tocoResetCountdown == 0) {
                            sendTocoReset(false);
                        }
                    }
                }

                // 是否发送唤醒婴儿的命令
                if (babyWakeUpCountdown > 0) {
                    // Same scheme as the toco reset; the resend passes repeat false.
                    if (fhr != null && fhr.isBabyWakeUpSuccess()) {
                        babyWakeUpCountdown = 0;
                    } else {
                        --babyWakeUpCountdown;
                        if (babyWakeUpCountdown == 0) {
                            sendBabyWakeUp(false);
                        }
                    }
                }
            }
        }
    }

    private synchronized void extendTocoReset() {
        // Adds rather than sets, so two repeat requests wait for eight results.
        tocoResetCountdown += 4;
    }

    // the thread that reads and parses the stream
    class ReaderThread extends LoopThread {
        @Override
        public void step() {
            // readPacket may return null while resyncing; the next step simply tries again.
            if (ringBuffer.hasEnoughData()) {
                DataPacket packet = ringBuffer.readPacket(deviceConfig);
                if (packet != null) {
                    handlePacket(packet);
                }
            } else {
                try {
                    // With 120 or fewer bytes buffered, waits 40 ms instead of polling
                    // continuously.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
