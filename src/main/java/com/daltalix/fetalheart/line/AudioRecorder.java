/*
 * Captures mono microphone or Bluetooth SCO audio into a ring buffer that a separate encode thread
 * drains. startRecording lazily builds the AudioRecord, ring buffer, encoder and encode thread,
 * optionally routes audio over SCO, then starts a RecordThread. That thread reads the
 * package-private fields directly and performs all teardown once stopRecording clears the
 * recording flag.
 */
package com.daltalix.fetalheart.line;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.daltalix.process.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AudioRecorder {

    private int sampleRate;
    private int channelConfig;
    private PcmFormat format;
    /**
     * Computed in initRecorder; used as the number of shorts per read and the size of samples.
     */
    int bufferSize;
    /**
     * A value of 1 turns on Bluetooth SCO routing and audio-focus or IConfigAudio setup around a
     * recording.
     */
    int audioMode = 0;
    /**
     * 从录音设备读取音频数据的对象。
     */
    AudioRecord audioRecord = null;

    AudioManager audioManager = null;

    short[] samples;
    FileOutputStream outputStream = null;
    RingBuffer ringBuffer;
    /**
     * 编码线程，即录完一段音，将其编码，写到文件。
     */
    EncodeThread encodeThread;
    private File outputFile;
    private String fileName;
    private int audioSource = MediaRecorder.AudioSource.MIC;

    /**
     * Set true only by RecordThread when it starts; clearing it ends that thread's read loop.
     */
    boolean recording = false;
    /**
     * 是否将录制结果保存到文件。
     */
    boolean saveToFile = false;

    RecordCallback recordCallback;

    private PcmConsumer dataCallback;


    IConfigAudio audioConfig;


    /**
     * The default recorder uses 22050 Hz, mono, 16-bit PCM, and saving to file is on.
     */
    public AudioRecorder(){
        this(22050, AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT);
        saveToFile = true;
    }

    public AudioRecorder(int sampleRate, int channelConfig, PcmFormat format) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.format = format;
    }

    /**
     * Uses mono 16-bit PCM; the context is used only to get the AudioManager that SCO mode needs.
     */
    public AudioRecorder(Context context, int sampleRate, RecordCallback recordCallback, PcmConsumer dataCallback,
                         int audioMode,
                         int audioSource,
                         IConfigAudio audioConfig) {
        this(sampleRate, AudioFormat.CHANNEL_IN_MONO, PcmFormat.PCM_16BIT);
        this.recordCallback = recordCallback;
        this.dataCallback = dataCallback;
        this.audioMode = audioMode;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioSource = audioSource;
        this.audioConfig = audioConfig;
    }

    /**
     * 初始化音频相关的准备工作。
     *
     * @throws FileNotFoundException
     */
    private void initRecorder() throws FileNotFoundException {
        // 一帧的长度。
        int byteFrameLen = format.getBytesPerSample();
        // 音频数据缓冲的大小。一帧的长度，即一个采样点的大小，是多少个字节。
        int numOfByteBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, format.getEncoding()) / byteFrameLen;
        // 一次处理的数据帧个数，一次编码的帧个数，是160的倍数。
        int nNumOfframePerBuffer = numOfByteBuffer % 160 == 0 ? numOfByteBuffer : numOfByteBuffer + (160 - numOfByteBuffer % 160);
        // Example: a 1780-byte minimum at 16-bit is 890 samples, rounded up to 960, giving a
        // bufferSize of 1920.
        bufferSize = nNumOfframePerBuffer * byteFrameLen;
        Log.d("Alex", "init bufferSize" + bufferSize);
        // The platform buffer is twice bufferSize, so one read of bufferSize shorts fits.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, format.getEncoding(), bufferSize * 2);
        // The ring buffer holds ten reads' worth of shorts before writes start being dropped.
        ringBuffer = new RingBuffer(10 * bufferSize);
        samples = new short[bufferSize];

        if (recordCallback != null) {
            recordCallback.onBufferSize(bufferSize);
        }

        // The encoder is initialised with the recorder's sample rate before the encode thread
        // starts.
        SimpleLame.init(sampleRate, 1, sampleRate, 32);

        // The output file is opened here only if saving is on and a file name is set; otherwise
        // the encode thread gets a null stream.
        if (saveToFile && fileName != null) {
            File sampleDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmemed/voice/");
            if (!sampleDir.exists()) {
                sampleDir.mkdirs();
            }

            outputFile = new File(sampleDir, fileName);
            outputStream = new FileOutputStream(outputFile);

        }

        if (dataCallback != null) {
            encodeThread = new EncodeThread(ringBuffer, outputStream, bufferSize, dataCallback);
        } else {
            encodeThread = new EncodeThread(ringBuffer, outputStream, bufferSize);
        }

        // The thread is started before its handler is fetched for the position listener, so
        // notifications every 160 frames reach it.
        encodeThread.start();
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        audioRecord.setPositionNotificationPeriod(160);
    }


    /**
     * Needs the encode thread from a prior startRecording. It appends ".mp3" and redirects encoder
     * output; if the file can't be opened, saving stays unchanged.
     */
    public void startSavingToFile(String fileName) {

        outputFile = new File(fileName + ".mp3");
        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            Log.e("Alex", "FileNotFoundException");
            return;
        }
        encodeThread.setOutputStream(outputStream);
        setSaveToFile(true);

    }

    public void setSaveToFile(boolean flag) {
        this.saveToFile = flag;
    }

    public boolean getRecording() {
        return this.recording;
    }

    public boolean getSaveToFile() {
        return this.saveToFile;
    }

    /**
     * @throws FileNotFoundException
     */
    public void startRecording() throws FileNotFoundException {

        // Calls made while a RecordThread is running do nothing.
        if (!recording) {
            Log.d("Alex", "Start recording");
            Log.d("Alex", "BufferSize = " + bufferSize);

            // 初始化音频相关的准备工作
            if (audioRecord == null) {
                // After a stop, RecordThread nulls audioRecord, so the next start builds a new
                // recorder, ring buffer and encode thread.
                initRecorder();
            }


            if (audioMode == 1) {


                // Without an IConfigAudio, API 23 and later request voice-call focus; older levels
                // use communication mode and solo the voice-call stream. RecordThread undoes each
                // branch.
                if (audioConfig == null) {
                    focusListener = new AudioFocusListener(AudioRecorder.this);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.w("Alex", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
                        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

                    } else {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
                    }

                } else {
                    audioConfig.init(audioManager);
                }

                Log.w("Alex", "startBlueSco");
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();

                Log.w("Alex_AD", "isBluetoothScoAvailableOffCall()--" + audioManager.isBluetoothScoAvailableOffCall());


            }

            try {
                // the real starter,start AudioRecord.
                // AudioRecord初始化合理的情况下，同时具有录音权限时，下面的那一条语句就不会抛出异常了。
                audioRecord.startRecording();
            } catch (IllegalStateException e) {

                // If starting fails, no RecordThread is created, so recording stays false and a
                // later call can retry.
                Log.w("Alex_AD", "haveNoPermission--------> IllegalStateException");
                if (errorCallback != null) {
                    errorCallback.onError();
                }

                return;
            }

            // 开启一个录音读取数据的线程，放在环形缓冲。
            RecordThread rt = new RecordThread(this);
            rt.start();
        }
    }

    /**
     * Only clears the flags; RecordThread stops writing to the ring buffer and finishes teardown
     * after its current read returns.
     */
    public void stopRecording() {
        Log.w("Alex", "stop recording");
        setSaveToFile(false);
        recording = false;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Kept so RecordThread can abandon the same focus request.
     */
    AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Notified by both startRecording and RecordThread when capture fails.
     */
    ErrorCallback errorCallback;


}
