/*
 * Records PCM into a .wav file. start opens the file for appending and has a new header written,
 * write appends data and counts the bytes, and stop closes the stream, gives the count to the
 * header and has it write itself into the file again. Calls go start, write, then stop.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.wav;

import com.daltalix.wav.WavHeader;
import com.jalvera.module.fetal.bluetooth.core.stream.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * wav 格式的文件写入器
 */
public class WavRecorder {

    private WavHeader header = null;

    private File directory = FileUtils.getDataDir();
    private String timestamp = null;


    File file = null;

    private FileOutputStream output = null;

    public WavRecorder() {
        timestamp = String.valueOf(System.currentTimeMillis());
    }


    public void stop() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        output = null;

        if (header != null) {
            header.setDataLength(bytesWritten);

            header.writeTo(file);

            header = null;
        }
    }

    public void start(File dir, String name) {
        // Reset so each recording's header gets only its own length.
        bytesWritten = 0;
        try {
            file = new File(dir, name + ".wav");
            output = new FileOutputStream(file, true);

            header = new WavHeader();

            header.writeTo(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    private int bytesWritten = 0;

    public void write(byte[] d) {
        // Does nothing before start, after stop, or when the file could not be opened.
        if (output != null) {
            try {
                output.write(d); //全部写入
                output.flush();

                bytesWritten += d.length;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
