/*
 * Pregnancy home screen. It reads the user's stored pregnancy start date, opens the bundled fetal
 * database, and shows a date board. The day selected on the board drives the week and day count,
 * the days left to term, and the typical length and weight for that week. Selecting today also
 * saves the current week count to preferences for other screens. The database is opened in
 * onCreate and closed in onDestroy.
 */
package com.jalvera.module.fetal.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.database.FetalDatabaseLoader;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.ui.archives.BDKFetalArchivesActivity;
import com.jalvera.module.fetal.ui.care.BDKFetalCareActivity;
import com.jalvera.module.fetal.ui.encyclopedias.TXEncyclopediasMainActivity;
import com.jalvera.module.fetal.ui.record.TXRecordMainActivity;
import com.jalvera.module.fetal.widgets.BDKFetalBoard;

import java.util.Calendar;
import java.util.Date;

/**
 * 胎心首页：孕期卡片（从setFetalStartDate保存的怀孕开始日期算起）与监护、档案、日记、百科的入口
 */
public class BDKFetalMainActivity extends BaseActivity implements View.OnClickListener, BDKFetalBoard.OnBoardClickListener {
    // 足月：40周
    private static final int FULL_TERM_DAYS = 280;

    private BDKFetalBoard board;
    private FetalDatabaseLoader databaseLoader;
    /**
     * When null, onDateChanged treats every selected day as day 0.
     */
    private Date startDate;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_main_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = (TitleView) findViewById(R.id.fetal_main_title);
        titleView.setTitle(getString(R.string.tx_main_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        findViewById(R.id.layout_care).setOnClickListener(this);
        findViewById(R.id.layout_archives).setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_encyclopedias).setOnClickListener(this);

        userId = FetalRouterApi.getUserId(this);
        // The key joins the user id with a fixed suffix, so each user has their own stored date;
        // the default is an empty string.
        startDate = DateUtil.parseDateToDate(PrefsUtil.getString(this, userId + "_txb_start_date", ""));
        databaseLoader = new FetalDatabaseLoader(this);
        databaseLoader.open();
        board = (BDKFetalBoard) findViewById(R.id.fetal_board);
        board.setOnBoardClickListener(this);
        board.updateDate(Calendar.getInstance());
    }

    @Override
    public void onDateChanged(Calendar c) {
        Calendar today = Calendar.getInstance();
        boolean isToday = c.get(Calendar.YEAR) == today.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        int days = 0;
        if (startDate != null) {
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            // Both dates are cut to midnight and the millisecond gap is rounded to whole days, so
            // a daylight-saving hour does not lose a day. For example, a start on the 1st and a
            // selected day of the 15th gives 14 days.
            days = (int) Math.round((dayStart(c) - dayStart(start)) / 86400000.0);
        }
        // A selected day before the start date clamps to 0 days, so weeks and the day remainder
        // never go negative.
        days = Math.max(0, days);
        int weeks = days / 7;
        // More than 280 days counts as past full term.
        board.setGestationalWeeks(days > FULL_TERM_DAYS, isToday);
        String length = "0";
        String weight = "0";
        SQLiteDatabase db = databaseLoader.getDatabase();
        if (db != null) {
            // Weeks past 40 reuse the week-40 row, so 300 days (week 42) shows the week-40 length
            // and weight. If no row matches, both values stay "0".
            Cursor cursor = db.rawQuery("select length, weight from ycq where week = ?", new String[]{String.valueOf(Math.min(weeks, 40))});
            if (cursor.moveToFirst()) {
                length = cursor.getString(0);
                weight = cursor.getString(1);
            }
            cursor.close();
        }
        // Passes weeks, leftover days and days to term clamped at 0; for example, 100 days gives
        // 14 weeks, 2 days and 180 days left.
        board.setInfo(this, weeks, days % 7, Math.max(0, FULL_TERM_DAYS - days), length, weight);
        if (isToday) {
            // 孕周，百科页按它打开
            PrefsUtil.putInt(this, "tx_pregnant_count_" + userId, weeks);
        }
    }

    /**
     * Clones the calendar before zeroing its time fields, so the caller's Calendar is not changed.
     */
    private static long dayStart(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.layout_care) {
            startActivity(new Intent(this, BDKFetalCareActivity.class));
        } else if (id == R.id.layout_archives) {
            startActivity(new Intent(this, BDKFetalArchivesActivity.class));
        } else if (id == R.id.layout_record) {
            startActivity(new Intent(this, TXRecordMainActivity.class));
        } else if (id == R.id.layout_encyclopedias) {
            startActivity(new Intent(this, TXEncyclopediasMainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseLoader.close();
    }
}
