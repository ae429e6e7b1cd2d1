/*
 * Opens the SQLite database "bdk" at version 3 and makes sure the ecg_diagram table exists.
 * EcgDataDao builds all its statements on tableName and on the column names in createTableSql.
 */
package com.jalvera.module.ecg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public String tableName = "ecg_diagram";
    private String createTableSql = "create table if not exists " + tableName + "(_id integer primary key autoincrement,userID varchar(30),accessoriesType varchar(30),uploadTime varchar(30),measureTime varchar(30),diagnosisTime varchar(30),deviceID varchar(30),diagramData text,accessoriesid varchar(30),measuremode varchar(30),status varchar(30));";

    public DatabaseHelper(Context context) {
        super(context, "bdk", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running the if-not-exists create on every open restores the table in an existing
        // database that lacks it, since onUpgrade does nothing.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
