package com.daltalix.processing;

/**
 * Heart rate from the Doppler sound (16-bit mono at 44100 Hz): the sound's envelope, taken at
 * 100 points a second over the last 4 s, repeats once a beat, and the lag of its strongest
 * autocorrelation between 60 and 240 bpm gives the rate; 0 while no beat stands out.
 */
public class Fhr {
    private static final int SAMPLES_PER_POINT = 441;
    private static final int POINTS = 400;

    private final int minLag;
    private final int maxLag;
    private final float[] envelope = new float[POINTS];
    private int points;
    private long sum;
    private int summed;
    private int result;

    public Fhr(int bufferSize, int mode) {
        minLag = 6000 / 240;
        maxLag = 6000 / 60;
    }

    public synchronized void addDataBuffer(short[] data) {
        for (short sample : data) {
            sum += Math.abs(sample);
            if (++summed == SAMPLES_PER_POINT) {
                System.arraycopy(envelope, 1, envelope, 0, POINTS - 1);
                envelope[POINTS - 1] = sum / (float) SAMPLES_PER_POINT;
                points = Math.min(POINTS, points + 1);
                sum = 0;
                summed = 0;
            }
        }
        result = points < 2 * maxLag ? 0 : estimate();
    }

    private int estimate() {
        float mean = 0;
        for (int i = POINTS - points; i < POINTS; i++) mean += envelope[i] / points;
        float energy = 0;
        for (int i = POINTS - points; i < POINTS; i++) energy += (envelope[i] - mean) * (envelope[i] - mean);
        float best = 0;
        int bestLag = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            float c = 0;
            for (int i = POINTS - points + lag; i < POINTS; i++) {
                c += (envelope[i] - mean) * (envelope[i - lag] - mean);
            }
            // the sum runs over points - lag products but is divided by all points, so that a multiple
            // of the beat does not outscore the beat itself
            c /= points;
            if (c > best) {
                best = c;
                bestLag = lag;
            }
        }
        // A beat stands out when the best lag keeps at least a third of the envelope's variance.
        return energy > 0 && best * points > energy / 3 ? Math.round(6000f / bestLag) : 0;
    }

    public synchronized int getResult() {
        return result;
    }

    public synchronized void clear() {
        points = 0;
        sum = 0;
        summed = 0;
        result = 0;
    }
}
