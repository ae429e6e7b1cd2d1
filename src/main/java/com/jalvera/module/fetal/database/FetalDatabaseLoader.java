/*
 * Opens a prebuilt fetal SQLite database from the app's external files directory, first copying it
 * from a raw resource when the file is absent. Callers run open, read the handle with getDatabase,
 * then close. getDatabase returns null before open, or when the directory, the resource or the
 * copy was unavailable.
 */
package com.jalvera.module.fetal.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.fetal.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 胎心场景数据库加载器.
 */
public class FetalDatabaseLoader {

    /** 数据库. */
    private SQLiteDatabase database;

    /** 上下文. */
    private Context context;

    public FetalDatabaseLoader(Context context) {
        this.context = context;
    }

    /** 打开外部存储中的数据库，不存在时先从原始资源复制. */
    private SQLiteDatabase openDatabase(String type, String fileName) {
        File externalFilesDir = context.getExternalFilesDir(type);
        // With no external files directory, as when external storage is unavailable, there is no
        // database.
        if (externalFilesDir == null) {
            return null;
        }
        File file = new File(externalFilesDir, fileName);
        if (!file.exists()) {
            LogUtils.debug("",
                    "" + file.getPath());
            InputStream is = null;
            try {
                is = context.getResources().openRawResource(R.raw.bdk_fetal_ycq);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                LogUtils.debug("", ""
                        + e.getMessage());
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtils.debug("",
                        "根据文件创建输出流失败: " + e.getMessage());
            }
            // The copy runs only when both the resource stream and the output file opened.
            // Otherwise it falls through to deleting the file and returning null.
            if (is != null && fos != null) {
                byte[] buffer = new byte[1024];
                int count = 0;
                try {
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 1024 bytes is written as soon as it is read.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                        fos.flush();
                    }
                    fos.close();
                    is.close();
                    database = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
                    return database;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Removes the empty or partly written file, so the next open tries the copy again
            // instead of opening it as an existing database.
            file.delete();
        } else {
            LogUtils.debug("",
                    "文件已存在，直接打开数据库"
                            + file.getPath());
            // An existing file is opened as it is and never compared with the resource.
            database = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
            return database;
        }
        return null;
    }

    /** 打开数据库. */
    public void open() {
        // Stores whatever openDatabase returns, which may be null.
        database = openDatabase("", "bdk_fetal_ycq.db");
    }

    /** 获取数据库. */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** 关闭数据库. */
    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
