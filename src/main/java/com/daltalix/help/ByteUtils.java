/*
 * Reverses the byte order of ints and shorts, and returns a data directory under external storage,
 * creating the directory when it is absent.
 */
package com.daltalix.help;

import android.os.Environment;

import java.io.File;

public class ByteUtils {
    /**
     * Example: 0x11223344 becomes 0x44332211. Masking each shifted byte keeps sign extension from
     * leaking into the result.
     */
    public static int reverseBytesInt(int i) {
        return (i & 0xFF) << 24 |
                (i >> 8 & 0xFF) << 16 |
                (i >> 16 & 0xFF) << 8 |
                (i >> 24 & 0xFF);
    }

    public static short reverseBytesShort(short s) {
        return (short) ((0xFF & s) << 8 | (0xFF & s >> 8));
    }


    public static File getDataDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/sampleapp/data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
