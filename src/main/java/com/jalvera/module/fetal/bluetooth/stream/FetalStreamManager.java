/*
 * Turns a raw device byte stream into heartbeat header events and audible sound. Callers push
 * bytes with writeToPipe into a piped stream pair. ReadThread drains the pipe into a FrameBuffer,
 * and DecodeThread pulls complete frames from it. Header frames become FrameHeader objects for the
 * FrameListener, and audio frames become PCM for the AudioPlayer and, while recording, a
 * WavRecorder. The expected order is openPipes, start, optionally startRecording, then stop and
 * release. Writes and recording are ignored until start sets running.
 */
package com.jalvera.module.fetal.bluetooth.stream;

import com.jalvera.module.fetal.bluetooth.core.stream.audio.AudioPlayer;
import com.jalvera.module.fetal.bluetooth.core.stream.frame.FrameBuffer;
import com.jalvera.module.fetal.bluetooth.core.stream.frame.FrameData;
import com.jalvera.module.fetal.bluetooth.core.stream.frame.FrameHeader;
import com.jalvera.module.fetal.bluetooth.core.stream.wav.WavRecorder;
import com.jalvera.module.fetal.bluetooth.core.stream.common.LoopThread;
import com.luckcome.lmtpdecorder.help.ADPCM;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FetalStreamManager {

  private PipedInputStream pipeIn = null;
  private PipedOutputStream pipeOut = null;
  private ReadThread readThread = null;

  private FrameBuffer frameParser = null;
  private DecodeThread decodeThread = null;

  private AudioPlayer audioPlayer = null;

  private FrameListener frameListener = null;

  private boolean running = false;
  private boolean recording = false;

  /**
   * Counts of pending frame and event requests. Each dispatched header frame consumes at most one
   * of each and marks it on the header.
   */
  private int pendingFrameRequests = 0;
  private int pendingEventRequests = 0;
  private WavRecorder audioRecorder = null;


  // 类型2为帧头数据，类型1为ADPCM音频数据
  private void dispatchFrame(FrameData frameData) {
    if (frameData.type == 2) {
      FrameHeader header = new FrameHeader();
      // Bytes 3 and 4 are masked to unsigned 0..255, while bytes 5 and 6 keep their signed byte
      // value.
      header.byte3 = frameData.data[3] & 0xFF;
      header.byte4 = frameData.data[4] & 0xFF;

      header.byte5 = frameData.data[5];
      header.byte6 = frameData.data[6];

      // Byte 7 gives a two-bit mode and bit 6 as a flag. Byte 8 packs a three-bit level and four
      // single-bit flags in bits 4 to 7. For example, byte 8 = 0x95 gives level 5, flagBit4 1,
      // flagBit5 0, flagBit6 0 and flagBit7 1.
      header.mode = (byte) ( frameData.data[7] & 0x03 );
      header.flag = (byte) ( ( frameData.data[7] & 0x40 ) != 0 ? 1 : 0 );
      header.level = (byte) ( frameData.data[8] & 0x07 );
      header.flagBit4 = (byte) ( ( frameData.data[8] & 0x10 ) != 0 ? 1 : 0 );
      header.flagBit5 = (byte) ( ( frameData.data[8] & 0x20 ) != 0 ? 1 : 0 );
      header.flagBit6 = (byte) ( ( frameData.data[8] & 0x40 ) != 0 ? 1 : 0 );
      header.flagBit7 = (byte) ( ( frameData.data[8] & 0x80 ) != 0 ? 1 : 0 );
      if (consumeFrameRequest()) {
        header.frameRequest = 1;
      }
      if (consumeEventRequest()) {
        header.eventRequest = 1;
      }
      if (frameListener != null) {
        frameListener.onFrame(header);
      }
    } else if (frameData.type == 1) {
      // Decodes 100 ADPCM bytes starting at offset 3 into the 200-byte PCM buffer, passing frame
      // bytes 104 to 106 as further decoder arguments. The frame must therefore hold at least 107
      // bytes.
      byte[] pcmBuff = new byte[200];
      ADPCM.decodeAdpcm(pcmBuff, 0, frameData.data, 3, 100, frameData.data[104], frameData.data[105], frameData.data[106]);
      if (audioPlayer != null) {
        audioPlayer.write(pcmBuff, 0, pcmBuff.length);
      }
      if (recording && audioRecorder != null) {
        audioRecorder.write(pcmBuff);
      }
    }
  }

  /**
   * Synchronized so the check and the decrement happen as one step. The method returns true at
   * most once per pending request.
   */
  private synchronized boolean consumeFrameRequest() {
    boolean outVal = false;
    if (pendingFrameRequests > 0) {
      outVal = true;
      --pendingFrameRequests;
    }
    return outVal;
  }


  private synchronized boolean consumeEventRequest() {
    boolean outVal = false;
    if (pendingEventRequests > 0) {
      outVal = true;
      --pendingEventRequests;
    }
    return outVal;
  }

  public void setFrameListener(FrameListener listener) {
    this.frameListener = listener;
  }

  /**
   * Bytes written before start() are silently dropped, because running is only set to true there.
   */
  public void writeToPipe(byte[] buff, int offset, int count) {
    if (running) {
      try {
        pipeOut.write(buff, offset, count);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Connects the pipe pair, then creates the frame buffer and a started audio player. If connect
   * fails, both ends are closed and nulled and false is returned. running stays false here, so
   * writes wait until start.
   */
  public boolean openPipes() {
    boolean outVal = false;
    pipeIn = new PipedInputStream();
    pipeOut = new PipedOutputStream();
    try {
      pipeOut.connect(pipeIn);
    } catch (IOException e) {
      e.printStackTrace();
      try {
        pipeIn.close();
        pipeOut.close();
      } catch (IOException oe) {
        oe.printStackTrace();
      }
      pipeIn = null;
      pipeOut = null;
      running = false;
      return outVal;
    }

    frameParser = new FrameBuffer();

    audioPlayer = new AudioPlayer();
    audioPlayer.start();

    running = false;
    outVal = true;
    return outVal;
  }

  /**
   * Opens a WAV recorder only while running; otherwise recording stays false and no file is
   * started.
   */
  public boolean startRecording(File dest, String fileName) {
    if (!running) {
      recording = false;
    } else {
      audioRecorder = new WavRecorder();
      audioRecorder.start(dest, fileName);
      recording = true;
    }
    return recording;

  }


  /**
   * Both loops start before running is set, so a write made in between is dropped. The read loop
   * blocks on the pipe until data arrives.
   */
  public void start() {
    this.readThread = new ReadThread();
    this.decodeThread = new DecodeThread();
    if (this.decodeThread != null) {
      this.decodeThread.start();
    }
    if (this.readThread != null) {
      this.readThread.start();
    }

    running = true;
  }

  /**
   * Stops any recording first, then clears running so new writes are dropped. It then asks both
   * loops to stop and forgets their references at once.
   */
  public void stop() {
    if (recording) {
      stopRecording();
    }

    running = false;
    if (this.readThread != null) {
      this.readThread.requestStop();
    }
    this.readThread = null;

    if (this.decodeThread != null) {
      this.decodeThread.requestStop();
    }
    this.decodeThread = null;
  }

  /**
   * Stops if still running, then closes both pipe ends and drops the parser and listener before
   * releasing the audio player. openPipes must run again before the manager is reused.
   */
  public void release() {
    if (running) {
      stop();
    }

    try {
      if (this.pipeIn != null) {
        this.pipeIn.close();
      }
      if (this.pipeOut != null) {
        this.pipeOut.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    this.pipeIn = null;
    this.pipeOut = null;
    this.frameParser = null;
    this.frameListener = null;
    this.audioPlayer.release();
  }


  public void stopRecording() {
    if (running && recording && audioRecorder != null) {
      recording = false;
      audioRecorder.stop();
    }
  }

  class ReadThread extends LoopThread {
    byte[] buffer = new byte[1024];
    int bytesRead = 0;

    @Override
    public void process() {
      try {
        // Blocks until bytes arrive, then hands exactly the count read to the frame buffer for
        // reassembly.
        bytesRead = pipeIn.read(buffer);
        frameParser.write(buffer, 0, bytesRead);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  class DecodeThread extends LoopThread {

    @Override
    public void process() {
      // When no complete frame is buffered, the loop sleeps 40 ms, so it polls at most about 25
      // times a second while idle.
      if (frameParser.hasFrame()) {
        FrameData frameData = frameParser.readFrame();
        if (frameData != null) {
          dispatchFrame(frameData);
        }
      } else {
        try {
          Thread.sleep(40);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

  }
}
