/*
 * Stores and reads single blood-pressure measurements in the xy_single table through
 * SingleDataOpenHelper. Each method opens the database, runs one insert or query, closes the
 * cursor and the database, and returns plain BDKPressureSingleData objects, so no connection
 * outlives a call. Queries filter on the userID column and map cursor columns to setters by
 * position.
 */
package com.jalvera.module.pressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.module.pressure.data.BDKPressureSingleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 单次血压数据
 */
public class BloodPressureRepository {

    /**
     * Shared by every method; each call asks it for a database and closes that database before
     * returning.
     */
    private SingleDataOpenHelper dbHelper;

    public BloodPressureRepository(Context context) {
        dbHelper = new SingleDataOpenHelper(context);
    }

    /**
     * Copies every field, the id included, into one row. It returns the new row id, or -1 if
     * SQLite rejects the insert, for example on a _id that already exists.
     */
    public long insert(BDKPressureSingleData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SingleDataOpenHelper.ID, data.getId());
        values.put(SingleDataOpenHelper.TIME, data.getTime());
        values.put(SingleDataOpenHelper.DEVICEID, data.getDeviceID());
        values.put(SingleDataOpenHelper.SYSTOLE, data.getSystole());
        values.put(SingleDataOpenHelper.DIASTOLE, data.getDiastole());
        values.put(SingleDataOpenHelper.PULSE, data.getPulse());
        values.put(SingleDataOpenHelper.USERID, data.getUserID());
        values.put(SingleDataOpenHelper.YEAR, data.getYear());
        values.put(SingleDataOpenHelper.MONTH, data.getMonth());
        values.put(SingleDataOpenHelper.DAY, data.getDay());
        values.put(SingleDataOpenHelper.STAMP, data.getStamp());
        values.put(SingleDataOpenHelper.UPLOAD, data.getUpload());
        long row = db.insert(dbHelper.TableName, null, values);
        db.close();
        return row;
    }

    public List<BDKPressureSingleData> queryByUser(String account) {
        List<BDKPressureSingleData> results = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns the account's newest 50 rows by stamp. The projection order fixes the indexes
        // read below (0 is _id, 3 systole, 10 stamp, 11 upload), so adding or moving a column
        // means shifting every getX index.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.UPLOAD
                },
                dbHelper.USERID + " = ?",
                new String[]{account}, null, null, dbHelper.STAMP + " desc", "50");
        // With no matching rows the loop never runs and an empty list is returned, not null.
        while (cursor.moveToNext()) {
            BDKPressureSingleData result = new BDKPressureSingleData();
            result.setId(cursor.getLong(0));
            result.setTime(cursor.getString(1));
            result.setDeviceID(cursor.getString(2));
            result.setSystole(cursor.getInt(3));
            result.setDiastole(cursor.getInt(4));
            result.setPulse(cursor.getInt(5));
            result.setUserID(cursor.getString(6));
            result.setYear(cursor.getInt(7));
            result.setMonth(cursor.getInt(8));
            result.setDay(cursor.getInt(9));
            result.setStamp(cursor.getLong(10));
            result.setUpload(cursor.getInt(11));
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Returns up to 50 of the account's readings, oldest first, whose stamp lies between
     * startStamp and endStamp inclusive and whose two pressures are at or below the given
     * ceilings. For example, with 1000, 2000, 140 and 90, a reading at stamp 2000 with 140/85 is
     * kept, but one at stamp 2001, or one with 141/85, is dropped.
     */
    public List<BDKPressureSingleData> queryByRange(String account, long startStamp, long endStamp, int highSystole, int highDiastole) {
        List<BDKPressureSingleData> results = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Arguments are bound as strings, but the numeric affinity of the int and long columns
        // makes SQLite compare them as numbers, so 90 still counts as below 100.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.UPLOAD
                },
                dbHelper.USERID + " = ? and "
                        + dbHelper.STAMP + " >= ? and "
                        + dbHelper.STAMP + " <= ? and "
                        + dbHelper.SYSTOLE + " <= ? and "
                        + dbHelper.DIASTOLE + " <= ?",
                new String[]{
                        account,
                        String.valueOf(startStamp),
                        String.valueOf(endStamp),
                        String.valueOf(highSystole),
                        String.valueOf(highDiastole)
                }, null, null, dbHelper.STAMP + " asc", "50");
        while (cursor.moveToNext()) {
            BDKPressureSingleData result = new BDKPressureSingleData();
            result.setId(cursor.getLong(0));
            result.setTime(cursor.getString(1));
            result.setDeviceID(cursor.getString(2));
            result.setSystole(cursor.getInt(3));
            result.setDiastole(cursor.getInt(4));
            result.setPulse(cursor.getInt(5));
            result.setUserID(cursor.getString(6));
            result.setYear(cursor.getInt(7));
            result.setMonth(cursor.getInt(8));
            result.setDay(cursor.getInt(9));
            result.setStamp(cursor.getLong(10));
            result.setUpload(cursor.getInt(11));
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * 是否存在此条数据
     */
    public boolean exists(String account, String time, int systole, int diastole, int pulse) {
        // True when at least one row matches all five values exactly, with the time compared as a
        // string. The column names here are written literally and must match the helper's
        // constants.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(dbHelper.TableName, null,
                "userID=? and time=? and systole=? and diastole=? and pulse=?",
                new String[]{
                        account,
                        time,
                        String.valueOf(systole),
                        String.valueOf(diastole),
                        String.valueOf(pulse)
                }, null, null, null);
        // moveToFirst succeeds only when the cursor has a row, so it serves as the existence test.
        boolean hasExists = cursor.moveToFirst();
        cursor.close();
        db.close();
        return hasExists;
    }
}
