/*
 * Creates and versions fetal.db, which holds the table FetalDataDao uses. The table is created on
 * first use and again, if missing, on every open. An upgrade from version 1 adds the fmData
 * column.
 */
package com.jalvera.module.fetal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 胎心场景的数据库助手. */
public class FetalDbHelper extends SQLiteOpenHelper {

    /** 表名. */
    public String tableName = "fetal_data";

    /** 创建表的指令. */
    private String createTableSql = "create table if not exists "
            + tableName
            + "(_id integer primary key autoincrement,deviceId varchar(30),userId varchar(30),"
            + "dataId varchar(30),"
            + "stamp long,average int,totalTime int,startTime varchar(30),pregnantCount varchar(30),"
            + "fmCount int,fhrData text,audioPath text,audioText text,upload int,fmData text);";

    /** 增加胎动数据的指令. */
    private String addFmDataSql = "alter table " + tableName
            + " add fmData text";

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public FetalDbHelper(Context context) {
        super(context, "fetal.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // create table if not exists does nothing when the table exists and recreates it if it was
        // dropped.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 runs the alter. An upgrade from 2 to 3 changes nothing,
        // and new databases get fmData from createTableSql.
        if (oldVersion == 1 && newVersion >= 2) {
            db.execSQL(addFmDataSql);
        }
    }
}
