/*
 * Robolectric tests that drive the fetal module's screens against a backend started before each
 * test and closed after it. pushAnalysis simulates a doctor's analysis arriving, and the tests
 * check its effects on the server-side unread count, system notifications, the health grid tile
 * and the care screen's tab dot. Other tests seed state through route calls (pregnancy start
 * date), FetalDataDao (local records), a raw SQLite table (old schema) and ShadowMediaPlayer
 * (audio), then open the home, care, detail and chart screens. Sign-in, navigation, row lookup and
 * polling come from the static helpers in FetalScreens and TestScreens.
 */
package com.jalvera.module.fetal;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.jalvera.lib.common.widget.BottomTabView;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.BDKFetalDetailData;
import com.jalvera.module.fetal.database.FetalDataDao;
import com.jalvera.module.fetal.ui.BDKFetalMainActivity;
import com.jalvera.module.fetal.ui.archives.BDKFetalArchivesActivity;
import com.jalvera.module.fetal.ui.care.BDKFetalCareActivity;
import com.jalvera.module.fetal.ui.care.BDKFetalCareChartActivity;
import com.jalvera.module.fetal.ui.care.BDKFetalCareDetailActivity;
import com.jalvera.module.fetal.ui.care.suggest.BDKFetalCareSuggestDetailActivity;
import com.jalvera.module.fetal.ui.encyclopedias.TXEncyclopediasMainActivity;
import com.jalvera.module.fetal.ui.record.TXRecordMainActivity;
import com.jalvera.module.main.adapter.holder.BDKHealthyServiceHolder;
import com.jalvera.lib.common.push.PushDialog;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.main.ui.healthy.BDKHealthyServiceManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import backend.Backend;

import static com.jalvera.module.fetal.FetalScreens.route;
import static com.jalvera.module.fetal.FetalScreens.row;
import static com.jalvera.module.fetal.FetalScreens.rows;
import static com.jalvera.module.fetal.FetalScreens.upload;
import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fetal module from the health tab: router, home, care host with its local records and analyses, push.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalCareTest {
    /**
     * Fresh for each test, so uploads, analyses and unread counts from one test never reach
     * another.
     */
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before any sign-in or route call, since those talk to this backend.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** A doctor's analysis arrives as a JPush custom message of type 5. */
    private void pushAnalysis() {
        // The message JSON carries the type and the text that later becomes the notification's
        // content.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "{\"msg_type\": 5, \"msg_content\": \"analysed\"}"));
        // Runs the broadcast's receiver and anything it posts, so the count and notification exist
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void healthTabOpensTheFetalHomeAndShowsItsUnreadCount() {
        ActivityController<BDKMainActivity> controller = startMain();
        BDKMainActivity main = controller.get();
        // Tapping the message area while signed out leads to the login screen, which the next line
        // completes.
        main.findViewById(R.id.healthy_message_ly).performClick();
        // User demo is expected to have id 1001, which the route calls in these tests use.
        signIn(next(main, BDKAccountUserLoginActivity.class), "demo", "123456");
        comeBack(controller);
        RecyclerView grid = main.findViewById(R.id.healthy_rv);
        // The tile second from the end of the grid opens the service manager, whose pregnancy
        // option adds the fetal tile that the test later finds at position 0.
        row(grid, grid.getAdapter().getItemCount() - 2).performClick();
        next(main, BDKHealthyServiceManagerActivity.class).findViewById(R.id.healthy_service_manager_pregnancy_hook_ly).performClick();

        pushAnalysis();
        // The server counts the pushed analysis as unread for user 1001.
        assertEquals(1, route("getFetalMsgCount", "userId", "1001"));
        // The notification text is the msg_content of the pushed JSON.
        assertEquals("analysed", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText());
        comeBack(controller);
        // After returning, the fetal tile sits first in the grid, and its badge shows the same
        // count of 1 the server reported.
        View fetal = grid.getLayoutManager().findViewByPosition(0);
        BDKHealthyServiceHolder holder = (BDKHealthyServiceHolder) grid.getChildViewHolder(fetal);
        assertEquals("胎心", holder.titleView.getText().toString());
        assertEquals("1", holder.badgeView.getText().toString());
        assertEquals(View.VISIBLE, holder.badgeView.getVisibility());

        fetal.performClick();
        next(main, BDKFetalMainActivity.class);

        // the push dialog's button for a fetal message opens the fetal home too
        PushDialog dialog = Robolectric.buildActivity(PushDialog.class, new Intent().putExtra("extra_msg_type", 5)).setup().get();
        // The dialog was built with message type 5, the same type pushAnalysis sends, so its 查看
        // option must lead to the fetal home rather than elsewhere.
        FetalScreens.option("查看");
        next(dialog, BDKFetalMainActivity.class);
    }

    @Test
    public void homeShowsThePregnancyDayFromTheStartDateAndLeadsToTheModulesScreens() {
        signIn("demo");
        // 100 days ago: 100 = 14 × 7 + 2, so the card reads 孕14周+2天, and the 180 days asserted
        // below make 280 together with those 100.
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 100 * 86400000L));
        route("setFetalStartDate", "userId", "1001", "date", start);
        BDKFetalMainActivity home = Robolectric.setupActivity(BDKFetalMainActivity.class);
        assertEquals("孕14周+2天", text(home, R.id.txt_info_1));
        assertEquals("180天", text(home, R.id.txt_info_3));
        assertEquals("87mm", text(home, R.id.txt_info_4));
        assertEquals("43g", text(home, R.id.txt_info_5));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_today_icon).getVisibility());
        // Moving one day ahead shows 14 weeks and 3 days, and the today icon hides because the
        // shown day is no longer today.
        home.findViewById(R.id.img_next).performClick();
        assertEquals("孕14周+3天", text(home, R.id.txt_info_1));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_today_icon).getVisibility());

        home.findViewById(R.id.layout_care).performClick();
        next(home, BDKFetalCareActivity.class);
        home.findViewById(R.id.layout_archives).performClick();
        next(home, BDKFetalArchivesActivity.class);
        home.findViewById(R.id.layout_record).performClick();
        next(home, TXRecordMainActivity.class);
        home.findViewById(R.id.layout_encyclopedias).performClick();
        TXEncyclopediasMainActivity book = next(home, TXEncyclopediasMainActivity.class);
        // The encyclopedia page is loaded with the current week (14) and the user id 1001 as query
        // parameters.
        assertEquals("http://app.example:8133/webs/app_webview/txb/yqbk.jsp?yz=14&userid=1001",
                shadowOf((WebView) book.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void pastTheDueDateTheCardShowsTheOverTermTip() {
        signIn("demo");
        // 290 days is past 280, so the card switches to the past-due text and hides its bottom
        // layout.
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 290 * 86400000L));
        route("setFetalStartDate", "userId", "1001", "date", start);
        BDKFetalMainActivity home = Robolectric.setupActivity(BDKFetalMainActivity.class);
        assertEquals("已过预产期", text(home, R.id.txt_info_6));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void theAnalysisTabListsTheDoctorsAnalysesAndClearsTheUnreadCount() throws Exception {
        signIn("demo");
        // Only this upload (with FM data "0,5") is analysed below, so the analysis tab must list
        // exactly one row.
        String analysed = upload(backend, "1", "2026-12-01 10:00:00", "0,5", "");
        // A second upload that is never analysed, to show unanalysed uploads stay off the analysis
        // list.
        upload(backend, "1", "2026-12-02 10:00:00", "none", "");
        // The analysis fields as the server sends them; the detail screen shows fxjy and d_tdcs
        // but keeps the txlzs layout hidden even though txljs is given.
        backend.analyse(analysed, Map.of("fxjy", "胎心正常", "d_tdcs", "4", "txljs", "140"));
        pushAnalysis();

        // the notification opens the main screen, which routes to the analyses
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // Starting the main activity with the notification's saved intent reproduces a tap on the
        // notification.
        BDKMainActivity main = Robolectric.buildActivity(BDKMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        BDKFetalCareActivity care = next(main, BDKFetalCareActivity.class);
        BottomTabLayout tabs = care.findViewById(R.id.tab_layout);
        // Index 2 is the analysis tab; opening it sets the server count to 0 and removes the
        // notification, checked next.
        assertEquals(2, tabs.getCurrentTab());
        assertEquals(0, route("getFetalMsgCount", "userId", "1001"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // Fragment 2 is the analysis list; its rows load asynchronously, hence the wait.
        Object suggest = care.getSupportFragmentManager().getFragments().get(2);
        waitFor(() -> rows(suggest).size() == 1);

        row((LRecyclerView) care.findViewById(R.id.tx_suggest_lrv), 0).performClick();
        BDKFetalCareSuggestDetailActivity detail = next(care, BDKFetalCareSuggestDetailActivity.class);
        assertEquals("胎心正常", text(detail, R.id.txt_result));
        assertEquals(analysed, text(detail, R.id.txt_heart_id));
        // The count 4 from d_tdcs gets the per-20-minutes unit appended.
        assertEquals("4 次/20分钟", text(detail, R.id.txt_tdcs));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_txlzs).getVisibility());
        FetalScreens.shareToWeChat(detail);
        // The share attempt fails under the test runner, and the screen reports it as this toast.
        assertEquals("微信分享失败啦！", toast());

        // on another tab a new analysis shows the tab's dot until the tab is opened
        tabs.setCurrentTab(0);
        pushAnalysis();
        // A push received while tab 0 is showing marks tab 2 with a dot instead of clearing the
        // count.
        assertEquals(View.VISIBLE, dot(tabs).getVisibility());
        tabs.setCurrentTab(2);
        assertEquals(View.GONE, dot(tabs).getVisibility());
    }

    private static View dot(BottomTabLayout tabs) {
        // Reads the layout's private tabViews list by reflection; index 2 is the analysis tab.
        return ((List<BottomTabView>) ReflectionHelpers.getField(tabs, "tabViews")).get(2).getDot();
    }

    @Test
    public void withNoAnalysisTheTabShowsItsEmptyView() {
        signIn("demo");
        BDKFetalCareActivity care = Robolectric.buildActivity(BDKFetalCareActivity.class,
                new Intent(app, BDKFetalCareActivity.class).putExtra("getAnalysis", true)).setup().get();
        // Fragment 2 is the analysis list; with nothing analysed for this user its nothing view
        // becomes visible once loading ends.
        View empty = care.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.nothing);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void localRecordsOpenTheirDetailWithChartReplayAndRecording() throws Exception {
        signIn("demo");
        File audio = new File(app.getFilesDir(), "care.wav");
        // 64 zero bytes suffice, because ShadowMediaPlayer plays from the registered media info,
        // not the file's content.
        Files.write(audio.toPath(), new byte[64]);
        // Duration 120000 ms (2:00) with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MusicService player = Robolectric.buildService(MusicService.class).create().get();
        // Binding MusicService returns this instance's binder, so the test can inspect
        // player.mediaPlayer later.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), player.binder);
        FetalDataDao dao = new FetalDataDao(app);
        // Older record: FM data "2", a recording, upload flag 1.
        dao.insert(record("2026-12-01 09:00", "140,141,142,143", "2", audio.getPath(), 1));
        // Newer record: no FM data, no recording, upload flag 2; it is listed first.
        dao.insert(record("2026-12-02 09:00", "150,0,151,152", "none", "", 2));

        BDKFetalCareActivity care = Robolectric.setupActivity(BDKFetalCareActivity.class);
        ((BottomTabLayout) care.findViewById(R.id.tab_layout)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = care.findViewById(R.id.list_local);
        assertEquals(2, list.getAdapter().getCount());
        // The ListView creates child views only on layout, and getChildAt below needs them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 0 is the newer record, whose upload flag 2 shows as 已保存.
        assertEquals("已保存", text(list.getChildAt(0), R.id.item_type));
        // totalTime 120 seconds is formatted as 02:00.
        assertEquals("02:00", text(list.getChildAt(0), R.id.item_archives_total));

        // the newer record has no FM and no recording: no marks on its chart, no player
        shadowOf(list).performItemClick(0);
        BDKFetalCareDetailActivity plain = next(care, BDKFetalCareDetailActivity.class);
        assertNull(ReflectionHelpers.getField(plain.findViewById(R.id.chart), "highlights"));
        assertEquals(View.GONE, plain.findViewById(R.id.txMusicView).getVisibility());

        // opened in a half-hour time zone (the player's label takes the zone when it is built)
        TimeZone zone = TimeZone.getDefault();
        // The detail activity is built while the zone is changed; the finally block restores the
        // default so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        BDKFetalCareDetailActivity detail;
        try {
            shadowOf(list).performItemClick(1);
            detail = next(care, BDKFetalCareDetailActivity.class);
        } finally {
            TimeZone.setDefault(zone);
        }
        LineChart chart = detail.findViewById(R.id.chart);
        // The FM mark for FM data "2" is highlighted at x = 1.
        assertEquals(1f, ((Highlight[]) ReflectionHelpers.getField(chart, "highlights"))[0].getX(), 0);
        // the recording plays through the music service once it is prepared
        View music = detail.findViewById(R.id.txMusicView);
        waitFor(() -> music.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The label shows 2:00 from the media duration, not shifted by the half-hour zone offset.
        assertEquals("0:00/2:00", text(music, R.id.txt_process));
        music.findViewById(R.id.img_play).performClick();
        // The tap on the music view's play button reaches the bound service's player.
        assertTrue(player.mediaPlayer.isPlaying());
        // replay moves the cursor along the curve
        detail.findViewById(R.id.img_play).performClick();
        // Replay moves the chart's highlight from the FM mark to a cursor on data set 0.
        waitFor(() -> ((Highlight[]) ReflectionHelpers.getField(chart, "highlights"))[0].getDataSetIndex() == 0);
        chart.performClick();
        BDKFetalCareChartActivity full = next(detail, BDKFetalCareChartActivity.class);
        // Tapping the chart opens the full-screen chart, whose first data set holds 2 values.
        assertEquals(2, ((LineDataSet) ((LineChart) full.findViewById(R.id.chart)).getData().getDataSetByIndex(0)).values.size());
    }

    @Test
    public void aRecordKeptByTheFirstVersionIsListedAfterTheUpgrade() {
        signIn("demo");
        // the table as a phone of the first version holds it, before the FM column came
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("fetal.db"), null);
        // The old table has no fmData column, so the app must add it before it can list this row.
        old.execSQL("create table fetal_data(_id integer primary key autoincrement,deviceId varchar(30),userId varchar(30),"
                + "dataId varchar(30),stamp long,average int,totalTime int,startTime varchar(30),pregnantCount varchar(30),"
                + "fmCount int,fhrData text,audioPath text,audioText text,upload int)");
        ContentValues row = new ContentValues();
        row.put("userId", "1001");
        row.put("startTime", "2026-12-01 09:00");
        row.put("totalTime", 120);
        row.put("fhrData", "140,141");
        old.insert("fetal_data", null, row);
        // Marks the file as a version-1 database; SQLiteOpenHelper would otherwise see version 0
        // and treat it as new instead of upgrading it.
        old.setVersion(1);
        old.close();

        BDKFetalCareActivity care = Robolectric.setupActivity(BDKFetalCareActivity.class);
        ((BottomTabLayout) care.findViewById(R.id.tab_layout)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Surviving the upgrade means the row written under the old schema is still listed.
        assertEquals(1, ((ListView) care.findViewById(R.id.list_local)).getAdapter().getCount());
    }

    /**
     * Builds a local record for user 1001 with fixed average 140, total time 120 s and pregnancy
     * count 20.
     */
    private static BDKFetalDetailData record(String start, String fhr, String fm, String audio, int upload) {
        BDKFetalDetailData d = new BDKFetalDetailData();
        d.setUserId("1001");
        d.setDataId("");
        d.setStartTime(start);
        d.setAverage(140);
        d.setTotalTime(120);
        // "none" marks a record without FM: its count is 0, and the string is still stored as its
        // FM data.
        d.setFmCount(fm.equals("none") ? 0 : 1);
        d.setFhrData(fhr);
        d.setFmData(fm);
        d.setAudioPath(audio);
        d.setUpload(upload);
        d.setPregnantCount("20");
        return d;
    }
}
