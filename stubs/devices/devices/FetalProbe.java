// What the two fetal-heart device stand-ins (TxbcMonitor, TxbDoppler) share: a probe that hears a
// heart beating at the rate the run gives it and sends, as the real devices do, a result frame
// (heart rate, battery) four times a second and its sound, 8-bit PCM at 4000 Hz coded as IMA
// ADPCM, in voice frames of 200 samples. The sound is the one the run gives it (looped), or a
// 200 Hz thump at each beat. Subclasses lay out the frames and carry them.
package devices;

import android.bluetooth.BluetoothAdapter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class FetalProbe {
    /**
     * Robolectric gives each test a new BluetoothAdapter, while the app's searchers (singletons) keep the one they
     * got first: a device in range answers scans on every adapter of the run.
     */
    protected static final Set<BluetoothAdapter> ADAPTERS = new CopyOnWriteArraySet<>();

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
            88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
            598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
            3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
            13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    protected volatile int heartRate;
    protected volatile int battery;
    protected volatile boolean badChecksum;
    private volatile byte[] sound;
    private int soundPos;
    private int predicted;
    private int index;
    private Thread sender;

    protected FetalProbe() {
        ADAPTERS.add(BluetoothAdapter.getDefaultAdapter());
    }

    /** The rate the probe hears (0: no heart found) and the battery level in the device's own scale. */
    public FetalProbe beat(int bpm, int battery) {
        this.heartRate = bpm;
        this.battery = battery;
        return this;
    }

    /** The sound the probe hears from now on, 8-bit unsigned PCM at 4000 Hz, looped; null for thumps at the rate. */
    public FetalProbe sound(byte[] pcm) {
        sound = pcm;
        soundPos = 0;
        return this;
    }

    /** From now on result frames carry a wrong checksum (true) or a right one. */
    public FetalProbe badChecksum(boolean bad) {
        badChecksum = bad;
        return this;
    }

    /** The next 200 samples of what the probe hears. */
    protected byte[] nextSamples() {
        byte[] pcm = new byte[200];
        byte[] given = sound;
        for (int i = 0; i < pcm.length; i++, soundPos++) {
            if (given != null) {
                pcm[i] = given[soundPos % given.length];
            } else {
                int period = heartRate > 0 ? 240000 / heartRate : Integer.MAX_VALUE;
                int t = soundPos % period;
                pcm[i] = (byte) (t < 240 ? 128 + 100 * Math.sin(2 * Math.PI * 200 * t / 4000.0) : 128);
            }
        }
        return pcm;
    }

    /** IMA ADPCM of 200 samples into out[at..at+99], two codes a byte, low nibble first; state[0..2] gets the decoder's start state. */
    protected void encode(byte[] pcm, byte[] out, int at, byte[] state, int stateAt) {
        state[stateAt] = (byte) predicted;
        state[stateAt + 1] = (byte) (predicted >> 8);
        state[stateAt + 2] = (byte) index;
        for (int i = 0; i < pcm.length; i++) {
            int sample = ((pcm[i] & 0xFF) - 128) << 8;
            int step = STEP_TABLE[index];
            int diff = sample - predicted;
            int code = diff < 0 ? 8 : 0;
            diff = Math.abs(diff);
            if (diff >= step) { code |= 4; diff -= step; }
            if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
            if (diff >= step >> 2) { code |= 1; }
            int dq = step >> 3;
            if ((code & 4) != 0) dq += step;
            if ((code & 2) != 0) dq += step >> 1;
            if ((code & 1) != 0) dq += step >> 2;
            predicted = Math.max(-32768, Math.min(32767, predicted + ((code & 8) != 0 ? -dq : dq)));
            index = Math.max(0, Math.min(88, index + INDEX_TABLE[code & 7]));
            out[at + i / 2] |= (byte) (code << ((i & 1) * 4));
        }
    }

    /** Low byte of the sum of data[from..to), or a wrong one while badChecksum is set. */
    protected byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) sum += data[i] & 0xFF;
        return (byte) (badChecksum ? sum + 1 : sum);
    }

    /** Sends a voice frame every 50 ms and a result frame every 250 ms while the link is up. */
    protected synchronized void startSending() {
        if (sender != null) return;
        sender = new Thread(() -> {
            try {
                for (int tick = 0; linkUp(); tick++) {
                    send(voiceFrame(nextSamples()));
                    if (tick % 5 == 0) send(resultFrame());
                    Thread.sleep(50);
                }
            } catch (InterruptedException | RuntimeException e) {
                // the link went away
            }
            synchronized (FetalProbe.this) {
                sender = null;
            }
        }, getClass().getSimpleName());
        sender.setDaemon(true);
        sender.start();
    }

    protected abstract boolean linkUp();

    protected abstract void send(byte[] frame) throws InterruptedException;

    protected abstract byte[] resultFrame();

    protected abstract byte[] voiceFrame(byte[] pcm);
}
