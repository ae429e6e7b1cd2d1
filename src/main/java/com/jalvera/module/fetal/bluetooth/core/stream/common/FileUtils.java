/*
 * Byte-order helpers plus the app's data folder, which is a fixed path under external storage that
 * is created on first use.
 */
package com.jalvera.module.fetal.bluetooth.core.stream.common;

import android.os.Environment;

import java.io.File;

public class FileUtils {


    /**
     * Reverses the four bytes, so 0x11223344 becomes 0x44332211. WavHeader uses it so that
     * big-endian writeInt puts the bytes in little-endian order.
     */
    public static int swapInt(int value) { // int 4 字节
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    public static short swapShort(short value) { // short 2 字节
        int s1 = value & 0xff;
        int s2 = (value >> 8) & 0xff;
        return (short) (s1 << 8 | s2);
    }

    public static File getDataDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/examplevendor/data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
