/*
 * Tests the archive list and detail screens and the record host's two diaries against a backend
 * started for each test. Archives are seeded through FetalScreens.upload, and a recording through
 * a direct multipart post with OkHttp. Screens are then opened with Robolectric, and their rows
 * and fields are checked. Started activities are followed with next. Diary editors are opened from
 * the host's title button. closed() waits for the editor to finish and then hands the host
 * RESULT_OK for the intent it started for result, which lets the host reload its list.
 */
package com.jalvera.module.fetal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;
import com.jalvera.module.fetal.ui.archives.BDKFetalArchivesActivity;
import com.jalvera.module.fetal.ui.archives.BDKFetalArchivesDetailActivity;
import com.jalvera.module.fetal.ui.record.TXRecordMainActivity;
import com.jalvera.module.fetal.ui.record.disease.BDKFetalRecordDiseaseActivity;
import com.jalvera.module.fetal.ui.record.disease.TXRecordDiseaseEditActivity;
import com.jalvera.module.fetal.ui.record.time.BDKFetalRecordTimeEditActivity;
import com.jalvera.module.fetal.ui.record.time.BDKFetalRecordTimeImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import backend.Backend;

import static com.jalvera.module.fetal.FetalScreens.option;
import static com.jalvera.module.fetal.FetalScreens.post;
import static com.jalvera.module.fetal.FetalScreens.row;
import static com.jalvera.module.fetal.FetalScreens.rows;
import static com.jalvera.module.fetal.FetalScreens.scrollToEnd;
import static com.jalvera.module.fetal.FetalScreens.upload;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The archives and the diaries against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalRecordTest {
    /**
     * Started before each test and closed after it, so seeded records do not carry over.
     */
    private Backend backend;
    /**
     * The application, used for files, granting permissions and binding the music service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void archivesPageOnAndShowTheDoctorsAnalysisAndTheRecording() throws Exception {
        signIn("demo");
        // Ten records of kind "2", dated the 11th through the 20th (10 + i for i = 1..10). They
        // fill exactly the first page of 10 rows that the list waits for.
        for (int i = 1; i <= 10; i++) {
            upload(backend, "2", "2026-11-" + (10 + i) + " 10:00:00", "none", "");
        }
        // the recording is uploaded as the measuring screen does, and named in the record
        okhttp3.Response sent = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + backend.port() + "/webs/app_jk/sq/upfile_yyht.jsp")
                .post(new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("userid", "1001")
                        .addFormDataPart("file", "care1.wav", okhttp3.RequestBody.create(null, new byte[256])).build()).build()).execute();
        assertEquals("true", sent.body().string());
        // The returned value names this record, so analyse() below can attach the doctor's fields
        // to it.
        String analysed = upload(backend, "1", "2026-12-01 10:00:00", "2,6", "/txb/sounds/care1.wav");
        upload(backend, "1", "2026-12-02 10:00:00", "none", "");
        // The detail screen shows these three values with units added: "3 次/20分钟" and "15 s".
        backend.analyse(analysed, Map.of("fxjy", "反应型", "d_tdcs", "3", "txlzs", "15"));

        BDKFetalArchivesActivity archives = Robolectric.setupActivity(BDKFetalArchivesActivity.class);
        // The first page has 10 rows. Scrolling to the end loads the remaining 2 for 12 in total.
        waitFor(() -> rows(archives).size() == 10);
        LRecyclerView list = archives.findViewById(R.id.tx_archives_lrv);
        scrollToEnd(list);
        waitFor(() -> rows(archives).size() == 12);
        // Row 0 is the later record from 12-02, which is not analysed, and row 1 is the analysed
        // one, so the list puts the newest record first.
        assertEquals("已执诊", text(row(list, 1), R.id.item_type));

        // uploaded and analysed: the doctor's block, and the recording downloaded and played
        String recording = BDKFetalCareMeasureCareActivity.baseDir + "/txb/sounds/care1.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MusicService player = Robolectric.buildService(MusicService.class).create().get();
        // Every bind to MusicService gets this instance's binder, so the test can check its
        // mediaPlayer after play is pressed.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), player.binder);
        row(list, 1).performClick();
        BDKFetalArchivesDetailActivity detail = next(archives, BDKFetalArchivesDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_analysis).getVisibility());
        assertEquals("反应型", text(detail, R.id.txt_result));
        assertEquals("3 次/20分钟", text(detail, R.id.txt_tdcs));
        assertEquals("15 s", text(detail, R.id.txt_txlzs));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_txljs).getVisibility());
        View music = detail.findViewById(R.id.txMusicView);
        waitFor(() -> music.getVisibility() == View.VISIBLE);
        // 256 bytes, the same as the upload, shows that the whole file was downloaded.
        assertEquals(256, new File(recording).length());
        music.findViewById(R.id.img_play).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        // Sharing cannot succeed in the test environment, so the share failure toast is expected.
        FetalScreens.shareToWeChat(detail);
        assertEquals("微信分享失败啦！", toast());

        // uploaded but not analysed yet: no doctor's block, no recording
        row(list, 0).performClick();
        // The record that is not analysed shows neither the doctor's block nor a player.
        BDKFetalArchivesDetailActivity waiting = next(archives, BDKFetalArchivesDetailActivity.class);
        assertEquals(View.GONE, waiting.findViewById(R.id.layout_analysis).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.txMusicView).getVisibility());
    }

    @Test
    public void withNoArchiveTheListShowsItsEmptyView() {
        signIn("noaddr");
        // The "noaddr" account has no archives, so the empty view shows and the list is hidden.
        BDKFetalArchivesActivity archives = Robolectric.setupActivity(BDKFetalArchivesActivity.class);
        waitFor(() -> archives.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, archives.findViewById(R.id.tx_archives_lrv).getVisibility());
    }

    /** The record host's title button opens the editor; when the editor closes, the host gets its result. */
    private static <T extends Activity> T openEditor(TXRecordMainActivity host, Class<T> type) {
        host.findViewById(R.id.right_imgBtn).performClick();
        return next(host, type);
    }

    /**
     * getNextStartedActivityForResult takes the host's pending for-result start, and receiveResult
     * hands back RESULT_OK with no data. It is needed once for each editor that closes after
     * saving.
     */
    private static void closed(TXRecordMainActivity host, Activity editor) {
        waitFor(editor::isFinishing);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void timeDiaryAddsAnEntryWithAPictureShowsEditsAndDeletesIt() throws Exception {
        signIn("demo");
        TXRecordMainActivity host = Robolectric.setupActivity(TXRecordMainActivity.class);
        // The time diary is the host's first fragment. rows() reads its entries.
        Object times = host.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> host.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);

        // neither text nor picture: nothing is sent
        BDKFetalRecordTimeEditActivity empty = openEditor(host, BDKFetalRecordTimeEditActivity.class);
        // With neither text nor a picture, publishing only shows a toast. This editor is left open
        // and is never passed to closed().
        empty.findViewById(R.id.tx_record_publish_tv).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_tx_record_edit_empty), toast());

        BDKFetalRecordTimeEditActivity editor = openEditor(host, BDKFetalRecordTimeEditActivity.class);
        ((EditText) editor.findViewById(R.id.edit)).setText("第一次胎动");
        // Granted before the picture button is pressed, since picking reads external storage.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.img_btn).performClick();
        File picture = new File(app.getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG written to the app's files folder is handed back as the picker's result,
            // through a file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The delete mark on the first picture slot shows that the picture was attached.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.del1).getVisibility());
        editor.findViewById(R.id.tx_record_publish_tv).performClick();
        closed(host, editor);
        waitFor(() -> rows(times).size() == 1);
        BDKFetalRecordTimeData entry = (BDKFetalRecordTimeData) rows(times).get(0);
        assertEquals("第一次胎动", entry.getLr());
        assertEquals("zzz", entry.getTp2());
        // tp1 is a path below /webs/app_jk. A 200 response shows the picture was stored on the
        // backend.
        HttpURLConnection image = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/webs/app_jk" + entry.getTp1()).openConnection();
        assertEquals(200, image.getResponseCode());

        LRecyclerView list = host.findViewById(R.id.tx_time_lrv);
        // Tapping the entry's picture opens the image viewer.
        row(list, 0).findViewById(R.id.item_time_tp1).performClick();
        next(host, BDKFetalRecordTimeImageActivity.class);

        row(list, 0).findViewById(R.id.item_time_more).performClick();
        // The edit option opens the editor with the entry's text and picture already filled in.
        option("编辑");
        BDKFetalRecordTimeEditActivity edit = next(host, BDKFetalRecordTimeEditActivity.class);
        assertEquals("第一次胎动", ((EditText) edit.findViewById(R.id.edit)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.del1).getVisibility());

        row(list, 0).findViewById(R.id.item_time_more).performClick();
        option("删除");
        // After deletion the list empties and the backend's list for user 1001 is empty, with a
        // total count of 0.
        waitFor(() -> rows(times).isEmpty());
        assertEquals("删除成功", toast());
        assertEquals("{\"data\":[],\"zhs\":0,\"myhs\":10}", post(backend, "app_jk/sq/txb/sgjl_lb.jsp", "userid", "1001"));
    }

    @Test
    public void illnessDiaryAddsAnEntryAndShowsIt() {
        signIn("demo");
        TXRecordMainActivity host = Robolectric.setupActivity(TXRecordMainActivity.class);
        ((BottomTabLayout) host.findViewById(R.id.tab_layout)).setCurrentTab(1);
        Object diseases = host.getSupportFragmentManager().getFragments().get(1);

        TXRecordDiseaseEditActivity empty = openEditor(host, TXRecordDiseaseEditActivity.class);
        // Saving with no text only shows the content-empty toast. This editor is left open.
        empty.findViewById(R.id.right_text).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_tx_record_content_empty), toast());

        TXRecordDiseaseEditActivity editor = openEditor(host, TXRecordDiseaseEditActivity.class);
        ((EditText) editor.findViewById(R.id.et_case)).setText("感冒，低烧");
        editor.findViewById(R.id.right_text).performClick();
        closed(host, editor);
        waitFor(() -> rows(diseases).size() == 1);

        // Opening the entry shows the saved text in its case field.
        row((LRecyclerView) host.findViewById(R.id.tx_disease_lrv), 0).performClick();
        BDKFetalRecordDiseaseActivity record = next(host, BDKFetalRecordDiseaseActivity.class);
        assertEquals("感冒，低烧", text(record, R.id.et_case));
    }
}
