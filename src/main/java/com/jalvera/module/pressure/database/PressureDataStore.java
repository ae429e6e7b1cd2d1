/*
 * Stores and reads dynamic blood-pressure readings in xy_monitor through MonitorDataOpenHelper.
 * queryByUser lists one row per groupID and queryLatestGroupId finds the highest group. The two
 * group queries return the readings of one group in time order, one of them capped by pressure
 * ceilings. Every method opens the database, closes the cursor and the database before returning,
 * and maps cursor columns by index.
 */
package com.jalvera.module.pressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.module.pressure.data.BDKPressureMonitorData;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态血压数据
 */
public class PressureDataStore {

    /**
     * The one helper this store uses; every method gets its database from it and closes that
     * database before returning.
     */
    private MonitorDataOpenHelper dbHelper;

    public PressureDataStore(Context context) {
        dbHelper = new MonitorDataOpenHelper(context);
    }

    /**
     * Writes all fifteen fields, the id included, as one row. It returns the new row id, or -1
     * when the insert fails, for example on a _id that already exists.
     */
    public long insert(BDKPressureMonitorData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MonitorDataOpenHelper.ID, data.getId());
        values.put(MonitorDataOpenHelper.TIME, data.getTime());
        values.put(MonitorDataOpenHelper.DEVICEID, data.getDeviceID());
        values.put(MonitorDataOpenHelper.SYSTOLE, data.getSystole());
        values.put(MonitorDataOpenHelper.DIASTOLE, data.getDiastole());
        values.put(MonitorDataOpenHelper.PULSE, data.getPulse());
        values.put(MonitorDataOpenHelper.USERID, data.getUserID());
        values.put(MonitorDataOpenHelper.YEAR, data.getYear());
        values.put(MonitorDataOpenHelper.MONTH, data.getMonth());
        values.put(MonitorDataOpenHelper.DAY, data.getDay());
        values.put(MonitorDataOpenHelper.STAMP, data.getStamp());
        values.put(MonitorDataOpenHelper.GROUPID, data.getGroupID());
        values.put(MonitorDataOpenHelper.INTERVAL, data.getInterval());
        values.put(MonitorDataOpenHelper.LONGTIME, data.getLongTime());
        values.put(MonitorDataOpenHelper.STARTTIME, data.getStartTime());
        long row = db.insert(dbHelper.TableName, null, values);
        db.close();
        return row;
    }

    public List<BDKPressureMonitorData> queryByUser(String account) {
        List<BDKPressureMonitorData> results = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping by groupID yields one row per group, highest groupID first, for at most 100
        // groups. SQLite picks the values of the non-grouped columns from one row of each group,
        // so they are not guaranteed to be that group's first or last reading.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.GROUPID,
                        dbHelper.INTERVAL, dbHelper.LONGTIME, dbHelper.STARTTIME
                },
                dbHelper.USERID + " = ?",
                new String[]{account}, dbHelper.GROUPID, null, dbHelper.GROUPID + " desc", "100");
        // Indexes follow the projection order (11 is groupID, 12 interval, 13 longTime, 14
        // startTime), so changing the projection means shifting these.
        while (cursor.moveToNext()) {
            BDKPressureMonitorData result = new BDKPressureMonitorData();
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
            result.setGroupID(cursor.getInt(11));
            result.setInterval(cursor.getInt(12));
            result.setLongTime(cursor.getInt(13));
            result.setStartTime(cursor.getLong(14));
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }

    public List<BDKPressureMonitorData> queryByUserAndGroup(String account, int groupID) {
        List<BDKPressureMonitorData> results = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns every reading of one group for the account, oldest stamp first, with no row
        // limit.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.GROUPID,
                        dbHelper.INTERVAL, dbHelper.LONGTIME, dbHelper.STARTTIME
                },
                dbHelper.USERID + " = ? and " + dbHelper.GROUPID + " = ?",
                new String[]{account, String.valueOf(groupID)}, null, null, dbHelper.STAMP + " asc");
        while (cursor.moveToNext()) {
            BDKPressureMonitorData result = new BDKPressureMonitorData();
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
            result.setGroupID(cursor.getInt(11));
            result.setInterval(cursor.getInt(12));
            result.setLongTime(cursor.getInt(13));
            result.setStartTime(cursor.getLong(14));
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }

    public List<BDKPressureMonitorData> queryByUserGroupAndMax(String account, int groupID, int systole, int diastole) {
        List<BDKPressureMonitorData> results = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Works like queryByUserAndGroup but keeps only readings whose systole and diastole are at
        // or below the given values. With limits of 160 and 100, a 150/95 reading stays and a
        // 165/95 one is dropped. The bound strings compare as numbers because the columns have
        // numeric affinity.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.GROUPID,
                        dbHelper.INTERVAL, dbHelper.LONGTIME, dbHelper.STARTTIME
                },
                dbHelper.USERID + " = ? and " + dbHelper.GROUPID + " = ? and " + dbHelper.SYSTOLE + " <= ? and " + dbHelper.DIASTOLE + " <= ?",
                new String[]{
                        account,
                        String.valueOf(groupID),
                        String.valueOf(systole),
                        String.valueOf(diastole)
                }, null, null, dbHelper.STAMP + " asc");
        while (cursor.moveToNext()) {
            BDKPressureMonitorData result = new BDKPressureMonitorData();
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
            result.setGroupID(cursor.getInt(11));
            result.setInterval(cursor.getInt(12));
            result.setLongTime(cursor.getInt(13));
            result.setStartTime(cursor.getLong(14));
            results.add(result);
        }
        cursor.close();
        db.close();
        return results;
    }

    public int queryLatestGroupId(String account) {
        // Stays 0 when the account has no rows, so 0 means no group was found.
        int id = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting groups by groupID in descending order with a limit of 1 leaves only the highest
        // id; for groups 1, 2 and 5 the result is 5.
        Cursor cursor = db.query(dbHelper.TableName, new String[]{
                        dbHelper.ID, dbHelper.TIME, dbHelper.DEVICEID, dbHelper.SYSTOLE, dbHelper.DIASTOLE, dbHelper.PULSE,
                        dbHelper.USERID, dbHelper.YEAR, dbHelper.MONTH, dbHelper.DAY, dbHelper.STAMP, dbHelper.GROUPID,
                        dbHelper.INTERVAL, dbHelper.LONGTIME, dbHelper.STARTTIME
                },
                dbHelper.USERID + " = ?",
                new String[]{account}, dbHelper.GROUPID, null, dbHelper.GROUPID + " desc", "1");
        // Runs at most once because of the limit.
        while (cursor.moveToNext()) {
            id = cursor.getInt(11);
        }
        cursor.close();
        db.close();
        return id;
    }
}
