/*
 * Callback receiving one sample byte per voice packet, widened to int.
 */
package com.daltalix.player;

public interface ByteListener {
    void onVoiceByte(int b);
}
