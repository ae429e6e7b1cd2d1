/*
 * Gets the buffer size once at setup, each read's sample array, and a stop notice after teardown.
 */
package com.daltalix.fetalheart.line;

public interface RecordCallback {

  void onData(short[] data);

  void onRecorderStop();

  void onBufferSize(int size);

}
