/*
 * Values for setMode: LINE decodes audio locally, and BLUE uses the Bluetooth service unless the
 * device has a doppler name.
 */
package com.daltalix.fetalheart;

public final class Mode {
    public static final int LINE = 1;
    public static final int BLUE = 2;
}
