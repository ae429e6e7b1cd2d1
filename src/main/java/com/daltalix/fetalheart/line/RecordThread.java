/*
 * Runs one recording session for an AudioRecorder. It loops reading samples while the recorder's
 * flag is set, handing each read to the callback and, when saving, to the ring buffer. After the
 * loop it releases the AudioRecord, undoes SCO and focus setup, signals the encode thread and
 * waits for it to finish. Then it closes the output stream and reports the stop.
 */
package com.daltalix.fetalheart.line;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

class RecordThread extends Thread {
    final AudioRecorder recorder;

    final long idleDelay = 10;

    long totalBytes = 0;

    RecordThread(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // The flag is raised here, not in startRecording, so stopRecording takes effect from the
        // next loop check.
        recorder.recording = true;
        while (recorder.recording) {

            // 从录音设备读取数据到samples，即读取一帧音频。
            int bytes = recorder.audioRecord.read(recorder.samples, 0, recorder.bufferSize);

            // For a short array, read returns the number of shorts read or a negative error code.
            if (AudioRecord.ERROR_INVALID_OPERATION == bytes) {
                Log.w("Alex_AD", "haveNoPermission-------->ERROR_INVALID_OPERATION");

                if (recorder.errorCallback != null) {
                    recorder.errorCallback.onError();
                }

                // The loop keeps retrying after this error, calling the error callback on each
                // pass until recording is cleared.
                continue;
            }

            if (bytes > 0) {
                if (recorder.recordCallback != null) {
                    // 每次把一个周期内的数据交给回调。
                    recorder.recordCallback.onData(recorder.samples);
                }
                if (recorder.saveToFile) {
                    // 将一帧音频数据写入到环形缓冲。
                    recorder.ringBuffer.write(recorder.samples, bytes);
                }

            } else {
                Log.w("Alex_AD", "haveNoPermission-------->bytes <= 0");

                if (recorder.errorCallback != null) {
                    recorder.errorCallback.onError();
                }

            }
        }

        try {
            try {
                recorder.audioRecord.stop();
                recorder.audioRecord.release();
                // Nulling the field makes the next startRecording build a new recorder; failures
                // here are ignored so the cleanup below still runs.
                recorder.audioRecord = null;
            } catch (Exception e2) {
                //
            }

            //关闭蓝牙音频流传输
            if (recorder.audioMode == 1) {
                Log.w("Alex_AD", "Mode--blue---close sco");
                if (recorder.audioConfig == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        recorder.audioManager.abandonAudioFocus(recorder.focusListener);
                    } else {
                        // You DO NOT need this if you do not setStreamSolo true
                        recorder.audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                    }

                } else {
                    recorder.audioConfig.restore(recorder.audioManager);
                }
                recorder.audioManager.setMode(AudioManager.MODE_NORMAL);

                recorder.audioManager.setBluetoothScoOn(false);
                recorder.audioManager.stopBluetoothSco();
            }


            // 停止录制的时候，给一个消息到编码线程。
            Message.obtain(recorder.encodeThread.getHandler(), 1).sendToTarget();
            Log.d("Alex", "waiting for encoding thread");
            // 在录制线程中，调用等待编码线程运行完毕。
            recorder.encodeThread.join();
            Log.d("Alex", "done encoding thread");
        } catch (InterruptedException e) {
            Log.w("Alex", "Faile to join encode thread");
        } finally {
            // Closing happens in finally, so the file is closed even if the join is interrupted.
            if (recorder.outputStream != null) {
                try {
                    recorder.outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fires only after the stream is closed, so the output file is complete when the callback
        // runs.
        if (recorder.recordCallback != null) {
            Log.w("Alex", "recorderThreadStop");
            recorder.recordCallback.onRecorderStop();
        }
    }
}
