/*
 * Builds paths under external storage and reads or writes whole text files there. Each path helper
 * creates its directory with mkdirs before returning, so callers can open files directly. The
 * readers and writers release their stream through closeSilently in finally and swallow failures,
 * so callers get no error signal. Two roots are used: sampleapp for getFilePath and its
 * subfolders, and SampleCare for images.
 */
package com.daltalix.help;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileTools {
    public static final boolean Debug = true;

    /**
     * Lines are joined with no separator, so line breaks vanish. If the file cannot be opened, an
     * empty string is returned; a read failure returns the text read so far.
     */
    public static String ReadJsonFile(String pathname) {
        File filename = new File(pathname);
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(filename));
            String line = "";
            sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The reader is closed here and again in finally; Closeable specifies that a repeated
            // close has no effect.
            reader.close();
        } catch (Exception e) {
        } finally {
            closeSilently(reader);
        }
        return sb.toString();
    }

    /**
     * Unlike ReadJsonFile, this keeps the line structure by adding a newline after every line, the
     * last one included, so lines a and b give a, newline, b, newline.
     */
    public static String ReadJsonFileByLine(String pathname) {
        File filename = new File(pathname);
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {

            reader = new BufferedReader(new FileReader(filename));

            String line = "";
            sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");

            }
            reader.close();
        } catch (Exception e) {
        } finally {
            closeSilently(reader);
        }

        return sb.toString();

    }

    /**
     * Accepts null and discards any exception from close, so it can run in finally blocks without
     * throwing.
     */
    public static void closeSilently(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception t) {
            // do nothing
        }

    }

    // 根据所给的名称，生成指定图片地址
    public static String getDownFilePath(String FileName) {
        // getImageFilePath ends with a separator, so Images becomes a direct child of the
        // SampleCare root.
        String FilePath = getImageFilePath() + "Images";
        File filePathString = new File(FilePath);
        if (!filePathString.exists()) {
            filePathString.mkdirs();
        }
        String PicPath = FilePath + File.separator + FileName;
        return PicPath;
    }

    /**
     * Returns null rather than a path when the external storage state is anything other than
     * mounted.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? null : sdDir.toString();
    }

    public static void writeJsonFile(String pathname, String content) {
        File filename = new File(pathname);
        FileWriter writer = null;
        try {
            // Parent folders and the file are created first. FileWriter then truncates any
            // existing content, so content replaces the whole file.
            if (!filename.getParentFile().exists())
                filename.getParentFile().mkdirs();

            if (!filename.exists())
                filename.createNewFile();

            writer = new FileWriter(new File(pathname));
            writer.write(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {

        } finally {
            closeSilently(writer);
        }

    }

    // 以新的方式写文件
    public static void wirteNioJsonFile(String pathname, ByteBuffer byteBuffer) {
        File filename = new File(pathname);
        FileOutputStream fos = null;
        FileChannel fc = null;
        try {
            if (!filename.getParentFile().exists())
                filename.getParentFile().mkdirs();
            if (filename.exists() == false) {
                filename.createNewFile();
            }
            fos = new FileOutputStream(pathname);
            fc = fos.getChannel();
            // Writes bytes starting at the buffer's position and advances that position. The
            // stream already truncated the file when it was opened.
            fc.write(byteBuffer);
            fc.close();
            fos.close();
        } catch (IOException e) {

        } finally {
            closeSilently(fc);
            closeSilently(fos);

        }

    }

    /**
     * 存到应用目录
     */
    public static String getFilePath() {
        // The trailing separator lets callers append subfolder names directly, as in
        // sampleapp/voice.
        String FilePath = Environment.getExternalStorageDirectory() + File.separator
                + "sampleapp" + File.separator;


        return FilePath;
    }

    public static File getVoicePath() {
        String FilePath = getFilePath() + "voice";
        File file = new File(FilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Uses the same root as getFilePath() but in a net subfolder, so a name a.json yields
     * sampleapp/net/a.json under external storage.
     */
    public static String getFilePath(String FileName) {
        String FilePath = getFilePath() + "net";
        File file = new File(FilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return FilePath + File.separator + FileName;
    }

    public static String getMusicPath(String FileName) {
        String FilePath = getFilePath() + "music";
        File file = new File(FilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return FilePath + File.separator + FileName;
    }

    public static String getImageFilePath() {

        String FilePath = Environment.getExternalStorageDirectory() + File.separator
                + "SampleCare" + File.separator;

        return FilePath;
    }
}
