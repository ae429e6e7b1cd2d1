package com.daltalix.processing;

/**
 * What processing.Fhr looks for in the sound: FETUS_MODE counts rates from 60 to 240 bpm.
 */
public final class Mode {
    public static final int FETUS_MODE = 0;
}
