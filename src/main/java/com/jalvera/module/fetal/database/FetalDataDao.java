/*
 * Stores and reads fetal monitoring records in FetalDbHelper's table. Each method opens its own
 * database handle and closes it before returning, so calls stand alone. Columns are written and
 * read in the same fifteen-field order. Rows are matched by userId when reading and by dataId when
 * marking upload state.
 */
package com.jalvera.module.fetal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvera.module.fetal.data.BDKFetalDetailData;

import java.util.ArrayList;
import java.util.List;

/** 胎心场景数据访问对象. */
public class FetalDataDao {

    /** 数据库助手. */
    private FetalDbHelper dbHelper;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public FetalDataDao(Context context) {
        dbHelper = new FetalDbHelper(context);
    }

    /**
     * 写入数据.
     *
     * @param data 胎心检测数据
     * @return 数据ID
     */
    public long insert(BDKFetalDetailData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // _id comes from the record itself, so a duplicate _id makes the insert return -1 rather
        // than get a new autoincrement value.
        values.put("_id", data.getId());
        values.put("deviceId", data.getDeviceId());
        values.put("userId", data.getUserId());
        values.put("dataId", data.getDataId());
        values.put("stamp", data.getStamp());
        values.put("average", data.getAverage());
        values.put("totalTime", data.getTotalTime());
        values.put("startTime", data.getStartTime());
        values.put("pregnantCount", data.getPregnantCount());
        values.put("fmCount", data.getFmCount());
        values.put("fhrData", data.getFhrData());
        values.put("audioPath", data.getAudioPath());
        values.put("audioText", data.getAudioText());
        values.put("upload", data.getUpload());
        values.put("fmData", data.getFmData());

        // 向DB中插入完整的data数据。
        long id = db.insert(dbHelper.tableName, null, values);
        // The handle is closed right after the insert. The returned row id is -1 when SQLite
        // rejected the row.
        db.close();
        return id;
    }

    /**
     * 通过用户ID查询数据.
     *
     * @param userId 用户ID
     * @return 数据列表
     */
    public List<BDKFetalDetailData> queryByUserId(String userId) {
        List<BDKFetalDetailData> list = new ArrayList<BDKFetalDetailData>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Fetches at most 50 rows for the user, highest _id first. SQLite column names ignore
        // case, so "userID" matches userId. The projection order sets the indexes read below, from
        // 0 for _id to 14 for fmData.
        Cursor cursor = db.query(dbHelper.tableName, new String[]{"_id", "deviceId",
                        "userId", "dataId", "stamp", "average", "totalTime", "startTime",
                        "pregnantCount", "fmCount", "fhrData", "audioPath", "audioText",
                        "upload", "fmData"}, "(userID = ?)", new String[]{userId},
                null, null, "_id desc", "50");
        // On an empty result moveToNext returns false at once, giving an empty list rather than
        // null.
        while (cursor.moveToNext()) {
            BDKFetalDetailData data = new BDKFetalDetailData();
            data.setId(cursor.getLong(0));
            data.setDeviceId(cursor.getString(1));
            data.setUserId(cursor.getString(2));
            data.setDataId(cursor.getString(3));
            data.setStamp(cursor.getLong(4));
            data.setAverage(cursor.getInt(5));
            data.setTotalTime(cursor.getInt(6));
            data.setStartTime(cursor.getString(7));
            data.setPregnantCount(cursor.getString(8));
            data.setFmCount(cursor.getInt(9));
            data.setFhrData(cursor.getString(10));
            data.setAudioPath(cursor.getString(11));
            data.setAudioText(cursor.getString(12));
            data.setUpload(cursor.getInt(13));
            data.setFmData(cursor.getString(14));
            list.add(data);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * 更新上传数据.
     *
     * @param dataId     数据ID
     * @param uploadFlag 上传标记
     * @return true表示更新成功
     */
    public boolean updateUpload(String dataId, int uploadFlag) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upload", uploadFlag);
        // Sets the flag on every row with this dataId. update returns the count of changed rows,
        // so false means no row had that dataId.
        int rowId = db.update(dbHelper.tableName, values, "dataId=?",
                new String[]{dataId});
        db.close();
        return rowId > 0;
    }
}
