/*
 * Writes a mono, 8-bit, 4000 Hz PCM WAV header at the start of a file. setDataSize fills the two
 * size fields, then writeTo writes each field, swapping bytes so the big-endian RandomAccessFile
 * writes end up little-endian.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.wav;

import com.jalvera.module.fetal.bluetooth.core.stream.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavHeader {
    public static final byte riffId[] = new byte[]
            {};
    public static final byte waveId[] = new byte[]
            {};
    public static final byte fmtId[] = new byte[]
            {};
    public static final byte dataId[] = new byte[]
            {};

    public int chunkSize;
    public int dataSize;


    public void setDataSize(int length) {
        // For example, 8000 data bytes give a chunkSize of 8036.
        chunkSize = length + 36; //文件大小 总大小 - 8
        dataSize = length;
    }

    public void writeTo(File f) {
        try {
            RandomAccessFile out = new RandomAccessFile(f, "");
            // Seeking to 0 puts the header over the file's first bytes. RandomAccessFile does not
            // truncate, so the data after it stays.
            out.seek(0);
            out.write(riffId);
            out.writeInt(FileUtils.swapInt(chunkSize));
            out.write(waveId);
            out.write(fmtId);
            out.writeInt(FileUtils.swapInt(0x10)); //长度

            out.writeShort(FileUtils.swapShort((short) 1)); //固定
            out.writeShort(FileUtils.swapShort((short) 1)); //1个通道

            out.writeInt(FileUtils.swapInt(4000)); //每秒采样数目
            // Byte rate equals sample rate because each sample is one byte on one channel: 4000 ×
            // 1 × 1.
            out.writeInt(FileUtils.swapInt(4000)); //每秒字节数目

            out.writeShort(FileUtils.swapShort((short) 1)); //块对齐

            out.writeShort(FileUtils.swapShort((short) 8)); //8bit取样大小
            out.write(dataId);

            out.writeInt(FileUtils.swapInt(dataSize));
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
