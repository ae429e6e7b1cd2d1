/*
 * Reads and writes ECG records in the ecg_diagram table, copying between BDKEcgData fields and
 * columns in one fixed order. Each method opens the database through DatabaseHelper, runs one
 * insert, update, delete or query, and closes it before returning, so no connection is held
 * between calls. Status updates address rows by accessoriesid, reads use userID or _id, and the
 * "more" mode rows are matched by measure time.
 */
package com.jalvera.module.ecg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.module.ecg.data.BDKEcgData;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得表数据
 *
 */

public class EcgDataDao {
    private DatabaseHelper dbHelper;

    public EcgDataDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * 修改状态
     */
    public int updateStatus(String accessoriesid, String status) {

        // Changes every row with this accessoriesid, not just one, and returns how many rows
        // changed (0 when none match). getReadableDatabase hands back a writable handle unless the
        // database can only be opened read-only.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        String condition = "(accessoriesid = ?)";
        int result = db.update(dbHelper.tableName, cv, condition, new String[]{accessoriesid});
        db.close();

        return result;
    }

    /**
     * 修改诊断时间,状态
     */
    public int updateDiagnosisAndStatus(String accessoriesid, String diagnosisTime, String status) {
        // Both columns are set in one update, so diagnosis time and status change together on all
        // rows with this accessoriesid.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("diagnosisTime", diagnosisTime);
        cv.put("status", status);
        String condition = "(accessoriesid = ?)";
        int result = db.update(dbHelper.tableName, cv, condition, new String[]{accessoriesid});
        db.close();

        return result;
    }


    public long insertEcgData(BDKEcgData ed) {
        // 创建或打开一个可写数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The data ID goes into the autoincrement _id. A null ID lets SQLite assign the next one,
        // while an ID already present makes insert fail and return -1.
        cv.put("_id", ed.getDataID());
        cv.put("userID", ed.getUserID());
        cv.put("accessoriesType", ed.getAccessoriesType());
        cv.put("uploadTime", ed.getUploadTime());
        cv.put("measureTime", ed.getMeasureTime());
        cv.put("diagnosisTime", ed.getDiagnosisTime());
        cv.put("deviceID", ed.getDeviceID());
        cv.put("diagramData", ed.getEcgData());
        cv.put("accessoriesid", ed.getAccessoriesid());
        cv.put("measuremode", ed.getMode());
        cv.put("status", ed.getStatus());
        long row = db.insert(dbHelper.tableName, null, cv);
        db.close();
        return row;
    }

    public List<BDKEcgData> queryByUserId(String userId) {
        List<BDKEcgData> list = new ArrayList<BDKEcgData>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String dataItem[] = {"_id", "userID", "accessoriesType", "uploadTime", "measureTime", "diagnosisTime", "deviceID", "diagramData", "accessoriesid", "measuremode", "status"};
        String condition = "(userID = ?)";
        //查询出最新的10条数据
        Cursor c = db.query(dbHelper.tableName, dataItem, condition, new String[]{userId}, null, null, "_id desc", "10");
        BDKEcgData ed = null;
        while (c.moveToNext()) {
            ed = new BDKEcgData();
            // Cursor indexes follow the order of dataItem, so adding or moving a column means
            // changing both.
            ed.setDataID(c.getString(0));
            ed.setUserID(c.getString(1));
            ed.setAccessoriesType(c.getString(2));
            ed.setUploadTime(c.getString(3));
            ed.setMeasureTime(c.getString(4));
            ed.setDiagnosisTime(c.getString(5));
            ed.setDeviceID(c.getString(6));
            ed.setEcgData(c.getString(7));
            ed.setAccessoriesid(c.getString(8));
            ed.setMode(c.getString(9));
            ed.setStatus(c.getString(10));
            list.add(ed);
        }
        c.close();
        db.close();
        return list;
    }

    public BDKEcgData queryById(String id) {
        // When no row has this _id, the blank bean is returned, so callers get all-null fields
        // rather than null.
        BDKEcgData ed = new BDKEcgData();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String dataItem[] = {"_id", "userID", "accessoriesType", "uploadTime", "measureTime", "diagnosisTime", "deviceID", "diagramData", "accessoriesid", "measuremode", "status"};
        String condition = "(_id = ?)";
        Cursor c = db.query(dbHelper.tableName, dataItem, condition, new String[]{id}, null, null, null);
        if (c.moveToFirst()) {
            ed.setDataID(c.getString(0));
            ed.setUserID(c.getString(1));
            ed.setAccessoriesType(c.getString(2));
            ed.setUploadTime(c.getString(3));
            ed.setMeasureTime(c.getString(4));
            ed.setDiagnosisTime(c.getString(5));
            ed.setDeviceID(c.getString(6));
            ed.setEcgData(c.getString(7));
            ed.setAccessoriesid(c.getString(8));
            ed.setMode(c.getString(9));
            ed.setStatus(c.getString(10));
        }
        c.close();
        db.close();
        return ed;
    }

    /**
     * Deletes rows whose chart data and measure time both match, limited to mode "more" and status
     * "-1". Returns true when at least one row was removed.
     */
    public boolean deleteMoreRecord(String data,String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delete = db.delete(dbHelper.tableName,
                "diagramData=? and measuremode=? and status=? and measureTime=?",
                new String[]{data, "more", "-1",time});
        db.close();
        if (delete > 0) {
            return true;
        }
        return false;
    }

    public boolean hasMoreRecord(String measuretime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null column list selects all columns, but only whether a first row exists matters.
        // Status is not checked here, unlike in deleteMoreRecord.
        Cursor cursor = db.query(dbHelper.tableName,null ,"measureTime=? and measuremode=?",new String[]{measuretime,"more"},null,null,null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        db.close();
        return exist;
    }

}
