/*
 * Pairs each PCM width with its AudioFormat encoding. The byte count turns AudioRecord's minimum
 * buffer size from bytes into samples.
 */
package com.daltalix.fetalheart.line;

import android.media.AudioFormat;

public enum PcmFormat {

  PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT), PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

  private int bytesPerSample;

  private int encoding;

  private PcmFormat(int bytesPerSample, int encoding) {
    this.bytesPerSample = bytesPerSample;
    this.encoding = encoding;
  }

  public int getBytesPerSample() {
    return bytesPerSample;
  }

  public int getEncoding() {
    return encoding;
  }

}
