/*
 * Lets callers replace the built-in focus and stream setup around Bluetooth recording.
 */
package com.daltalix.fetalheart.line;

import android.media.AudioManager;

/**
 * 用于在录制数据前，Audio相关的配置；和录制结束后，恢复Audio
 */
public interface IConfigAudio {

  void init(AudioManager manager);

  void restore(AudioManager manager);

}
