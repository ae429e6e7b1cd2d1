/*
 * Focus listener registered by AudioRecorder for Bluetooth mode on newer API levels; focus changes
 * are only logged.
 */
package com.daltalix.fetalheart.line;

import android.media.AudioManager;
import android.util.Log;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AudioRecorder recorder;


  AudioFocusListener(AudioRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    Log.w("Alex_AD", "focusChange-->" + focusChange);

  }
}
