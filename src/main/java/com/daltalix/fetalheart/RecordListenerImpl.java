/*
 * Feeds line-mode audio into the shared Fhr processor and reports finished recordings.
 */
package com.daltalix.fetalheart;

import android.util.Log;

import com.daltalix.fetalheart.line.RecordCallback;
import com.daltalix.processing.Fhr;

import java.io.IOException;

class RecordListenerImpl implements RecordCallback {
    final ADFetalHeart heart;

    RecordListenerImpl(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void onRecorderStop() {
        if (heart.finishCallback != null && heart.recorder != null && heart.recorder.getOutputFile() != null) {
            Log.w("Terry_ADFH", "mp3Recorder-->" + heart.recorder.toString() + "\n" + heart.recorder.getOutputFile().getAbsolutePath());
            heart.finishCallback.onFinish(heart.recorder.getOutputFile().getAbsolutePath());
            try {
                heart.recorder.startRecording();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBufferSize(int bufferSize) {
        // The processor is sized from the first reported buffer size and kept for the life of the
        // instance; startWork only clears it.
        if (heart.fhr == null) {
            heart.fhr = new Fhr(bufferSize, com.daltalix.processing.Mode.FETUS_MODE);
        }
    }

    @Override
    public void onData(short[] data) {
        // Samples that arrive before onBufferSize has created the processor are dropped.
        if (heart.fhr != null) {
            heart.fhr.addDataBuffer(data);
        }
    }
}
