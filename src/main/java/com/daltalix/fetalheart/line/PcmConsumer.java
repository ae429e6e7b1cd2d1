/*
 * Receives PCM data when passed to the encode thread at setup.
 */
package com.daltalix.fetalheart.line;

import java.nio.ByteBuffer;

public interface PcmConsumer {

  void write(ByteBuffer pcms);

}
