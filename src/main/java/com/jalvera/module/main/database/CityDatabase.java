/*
 * Opens a city SQLite database that ships as a raw resource. The first time, the resource is
 * copied into the app's external files directory as city.db; later, the existing copy is opened
 * directly. Call init before getDatabase, which returns null until init has opened a database.
 * close releases the open handle.
 */
package com.jalvera.module.main.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 城市数据库加载类
 */
public class CityDatabase {
    private Context context;
    private SQLiteDatabase cityDatabase;

    public CityDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns the opened database, or null when the external directory is missing or the copy
     * fails. After a failed copy the partial file is deleted, so the next attempt starts from
     * scratch.
     */
    private SQLiteDatabase openOrCopyCityDatabase(String subDirName, String dbName) {
        FileOutputStream fos = null;
        InputStream is = null;

        // getExternalFilesDir returns null when shared storage is not available, and in that case
        // no database is opened.
        File dir = this.context.getExternalFilesDir(subDirName);
        if (dir != null) {
            File file = new File(dir.getPath(), dbName);
            //如果文件不存在就复制出来
            if (!file.exists()) {
                LogUtils.log("CityDB", "" + file.getPath());
                try {
                    is = context.getResources().openRawResource(R.raw.city);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    LogUtils.log("CityDB", "" + e.getMessage());
                }
                try {
                    fos = new FileOutputStream(file.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.log("CityDB", "根据文件创建输出流失败: " + e.getMessage());
                }

                if (is != null && fos != null) {
                    // Copies in 1 KB chunks; the loop ends when read returns -1 at end of stream.
                    byte[] b = new byte[1024];
                    int len;
                    try {
                        while ((len = is.read(b)) > 0) {
                            fos.write(b, 0, len);
                            fos.flush();
                        }
                        fos.close();
                        is.close();
                        // The database is opened only after both streams are closed, so the whole
                        // file is on disk first.
                        this.cityDatabase = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
                        return cityDatabase;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when a stream could not be opened or the copy threw; deleting the
                // partial file stops a later exists check from opening a truncated database.
                file.delete();
            }
            //如果文件存在就直接打开
            else {
                LogUtils.log("CityDB", "文件已存在，直接打开数据库" + file.getPath());
                this.cityDatabase = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
                return cityDatabase;
            }

        }

        return null;
    }

    public void init() {
        String subDirName = "";
        String dbName = "city.db";
        this.cityDatabase = openOrCopyCityDatabase(subDirName, dbName);
    }

    public SQLiteDatabase getDatabase() {
        return cityDatabase;
    }

    public void close() {
        if (cityDatabase != null) {
            cityDatabase.close();
        }
    }

}
