/*
 * Saves and looks up login accounts in the users table of UserDatabaseHelper, matching rows on the
 * userid column. Each method gets the helper's database, runs one query or write and closes it
 * again, so no connection stays open between calls. Each row holds a currentTime stamp that orders
 * listRecentUsers. insertUser always refreshes that stamp, and updatePass refreshes it unless
 * asked to keep the time. Boolean flags are stored as 1 or 0 in is_complete.
 */
package com.jalvera.module.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.lib.common.util.AppUtils;
import com.jalvera.module.main.data.BDKAccountUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账号数据库加载类
 */
public class UserAccountDao {
    private UserDatabaseHelper mDBHelper;

    public UserAccountDao(Context context) {
        this.mDBHelper = new UserDatabaseHelper(context);
    }

    /**
     * Returns -1 without writing when a row with this userid already exists; otherwise returns the
     * new row id from insert, which is also -1 if the insert fails. The check and the insert use
     * separate connections, so they are not a single atomic step.
     */
    public long insertUser(BDKAccountUserData userData) {
        long rowId;
        if (userExists(userData.getUserID())) {
            rowId = -1;
        } else {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("userid", userData.getUserID());
            values.put("name", userData.getName());
            values.put("pass", userData.getPass());
            values.put("is_complete", userData.isInfoCompleted() ? 1 : 0);
            // Stamps the row with the current time so it sorts first in listRecentUsers.
            values.put("currentTime", System.currentTimeMillis());
            rowId = db.insert(mDBHelper.tableName, null, values);
            db.close();
        }
        return rowId;
    }

    public List<BDKAccountUserData> listRecentUsers() {
        List<BDKAccountUserData> result = new ArrayList<>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The limit is appended to the order-by clause, so at most the 10 most recently stamped
        // rows come back, newest first; column indexes below follow the projection order.
        Cursor cursor = db.query(mDBHelper.tableName, new String[]{"userid", "name", "pass", "is_complete"}, null, null, null, null, "currentTime desc limit 10");
        while (cursor.moveToNext()) {
            BDKAccountUserData userBean = new BDKAccountUserData();
            userBean.setUserID(cursor.getString(0));
            userBean.setName(cursor.getString(1));
            userBean.setPass(cursor.getString(2));
            // Any non-zero is_complete reads as true.
            userBean.setInfoCompleted(cursor.getInt(3) != 0);
            result.add(userBean);
        }
        cursor.close();
        db.close();

        return result;
    }

    public boolean userExists(String userID) {
        boolean result = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Any matching row makes the result true; the query selects all columns but only checks
        // whether a first row exists.
        Cursor cursor = db.query(mDBHelper.tableName, null, "userid=?", new String[]{userID}, null, null, null);
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * With isTimeKept true, currentTime is left alone and the account keeps its place in the
     * recent list; with false, the account moves to the top. Returns true when at least one row
     * matched.
     */
    public boolean updatePass(String user, String password, boolean isTimeKept) {
        boolean success = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pass", password);
        if (!isTimeKept) {
            values.put("currentTime", System.currentTimeMillis());
        }
        int updateRows = db.update(mDBHelper.tableName, values, "userid=?", new String[]{user});
        if (updateRows > 0) {
            success = true;
        }
        db.close();

        return success;
    }

    public boolean updateInfoCompleted(String userID, boolean isCompleted) {
        boolean success = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_complete", isCompleted ? 1 : 0);
        int updateRows = db.update(mDBHelper.tableName, values, "userid=?", new String[]{userID});
        if (updateRows > 0) {
            success = true;
        }
        db.close();

        return success;
    }

    /**
     * Returns null only when AppUtils.isValid rejects the id. A valid id with no stored row still
     * returns an empty object, so null cannot be used to detect a missing account. The userid
     * itself is not set on the returned object.
     */
    public BDKAccountUserData findUser(String user) {
        BDKAccountUserData userBean = null;
        if (AppUtils.isValid(user)) {
            userBean = new BDKAccountUserData();
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.query(mDBHelper.tableName, new String[]{"name", "pass", "is_complete"}, "userid=?", new String[]{user}, null, null, null);
            if (cursor.moveToNext()) {
                userBean.setName(cursor.getString(0));
                userBean.setPass(cursor.getString(1));
                userBean.setInfoCompleted(cursor.getInt(2) != 0);
            }
            cursor.close();
            db.close();
        }
        return userBean;
    }

    /**
     * Returns true when one or more rows with this userid were removed.
     */
    public boolean deleteUser(String user) {
        boolean success = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int rowsAffected = db.delete(mDBHelper.tableName, "userid=?", new String[]{user});
        if (rowsAffected > 0) {
            success = true;
        }
        db.close();

        return success;
    }

}
