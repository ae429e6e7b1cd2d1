/*
 * Opens a prebuilt SQLite database shipped as a raw resource, copying it into the app's external
 * files directory the first time. open() finds or creates that copy and keeps the connection in
 * db, getDatabase hands the connection out, and close releases it. getDatabase returns null until
 * an open succeeds.
 */
package com.jalvera.module.pressure.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.pressure.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 库操作类，从raw资源中的数据文件创建
 */
public class PressureDatabase {

    private Context context;
    private SQLiteDatabase db;

    public PressureDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase(String filePath, String datbaseName) {
        // Null when shared storage is not available, in which case no database is opened.
        File datbaseDirectory = context.getExternalFilesDir(filePath);
        if (datbaseDirectory == null) {
            return null;
        }
        File datebaseFile = new File(datbaseDirectory, datbaseName);
        // The resource is copied only when no file exists yet. An existing file is opened as it
        // is, so a newer resource never replaces an earlier copy.
        if (!datebaseFile.exists()) {
            LogUtils.log("BDKPressureEnergyDB", "" + datebaseFile.getPath());
            InputStream stream = null;
            try {
                stream = context.getResources().openRawResource(R.raw.bdk_bp_energy);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                LogUtils.log("BDKPressureEnergyDB", "" + e.getMessage());
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(datebaseFile.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtils.log("BDKPressureEnergyDB", "根据文件创建输出流失败: " + e.getMessage());
            }
            // Removes the file in case the output stream already created it, so the next open
            // retries the copy instead of opening an empty file.
            if (stream == null || outputStream == null) {
                datebaseFile.delete();
                return null;
            }
            byte[] buffer = new byte[1024];
            int count = 0;
            try {
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((count = stream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                    outputStream.flush();
                }
                outputStream.close();
                stream.close();
                db = SQLiteDatabase.openOrCreateDatabase(datebaseFile.getPath(),
                        null);
                return db;
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is deleted so a later open starts over, and the method falls
                // through to return null.
                datebaseFile.delete();
            }
        } else {
            LogUtils.log("BDKPressureEnergyDB", "文件已存在，直接打开数据库" + datebaseFile.getPath());
            db = SQLiteDatabase.openOrCreateDatabase(datebaseFile.getPath(),
                    null);
            return db;
        }
        return null;
    }

    public void open() {
        // Overwrites db with the result, so a failed open leaves getDatabase returning null.
        db = openDatabase("", "bdk_bp_energy.db");
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }
}
