/*
 * Defines and creates the xy_single table for single blood-pressure measurements and exposes its
 * column names to BloodPressureRepository.
 */
package com.jalvera.module.pressure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 单次血压测量Helper
 */
public class SingleDataOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASEVERSION = 3;
    /**
     * Shared with MonitorDataOpenHelper, so both helpers work on one database file.
     */
    private static final String DATABASENAME = "pressure.db";

    /**
     * Must stay declared above createSql, which reads it during field initialization; moved below,
     * the statement would be built with null as the table name.
     */
    public String TableName = "xy_single";
    public static final String ID = "_id";
    public static final String DEVICEID = "deviceID";
    public static final String TIME = "time";
    public static final String SYSTOLE = "systole";
    public static final String DIASTOLE = "diastole";
    public static final String PULSE = "pulse";
    public static final String USERID = "userID";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String STAMP = "stamp";
    public static final String UPLOAD = "upload";

    private String createSql =
            "create table if not exists " + TableName
                    + "(" + ID + " integer primary key autoincrement,"
                    + TIME + " varchar(30),"
                    + DEVICEID + " varchar(30),"
                    + SYSTOLE + " int,"
                    + DIASTOLE + " int,"
                    + PULSE + " int,"
                    + USERID + " varchar(30),"
                    + YEAR + " int,"
                    + MONTH + " int,"
                    + DAY + " int,"
                    + STAMP + " long,"
                    + UPLOAD + " int"
                    + ");";

    public SingleDataOpenHelper(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only the helper that first opens the file has its onCreate run, which would leave the other
     * table missing. Creating the table here on every open covers that case, and "if not exists"
     * makes the repeats harmless.
     */
    @Override public void onOpen(SQLiteDatabase db) {
        db.execSQL(createSql);
    }
}
