/*
 * Creates and versions the local users database that holds saved accounts, at schema version 3.
 * The same create statement runs on every open as well as on creation. The only upgrade step adds
 * the currentTime column.
 */
package com.jalvera.module.main.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库帮助类
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {
    public String tableName = "users";
    /**
     * userid has no unique constraint; duplicates are kept out only by UserAccountDao checking
     * before each insert.
     */
    private String createTableSql = "create table if not exists " + tableName + "(" +
            "_id " + "integer primary key autoincrement," +
            "userid " + "varchar(30)," +
            "name " + "varchar(30)," +
            "pass " + "varchar(30)," +
            "is_complete " + "int(30)," +
            "currentTime " + "long" +
            ");";

    private String upgradeSql = "alter table " + tableName + " add currentTime long";

    public UserDatabaseHelper(Context context) {
        super(context, "users", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Running the create statement on every open restores the table if the file exists without
        // it; "if not exists" makes it a no-op otherwise.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 2 or below to version 3 adds currentTime; any other version
        // pair changes nothing.
        if (oldVersion <= 2 && newVersion == 3) {
            db.execSQL(upgradeSql);
        }
    }

}
