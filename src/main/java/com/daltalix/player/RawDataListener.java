/*
 * Receives a copy of each chunk passed to feedData while running.
 */
package com.daltalix.player;

public interface RawDataListener {
    void onAudioData(byte[] rawBytes);
}
