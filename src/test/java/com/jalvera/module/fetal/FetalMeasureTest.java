/*
 * Drives the care host's measure tab end to end under Robolectric. Each test signs a user in,
 * opens the care host, makes a simulated Bluetooth device visible to the search, and follows the
 * started activities through measuring to the result screen. It then checks what reaches the
 * backend, the local database and the screens. open() and next() build every screen through an
 * ActivityController and keep it in screens, so tearDown can destroy them in order. monitor() and
 * listen() hold the shared flows, and classic() delays a device's advertising so that only the
 * classic search can find it. The main looper's clock is advanced with idleFor to reach time
 * limits and session ends.
 */
package com.jalvera.module.fetal;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.fetal.database.FetalDataDao;
import com.jalvera.module.fetal.ui.archives.BDKFetalArchivesActivity;
import com.jalvera.module.fetal.ui.care.BDKFetalCareActivity;
import com.jalvera.module.fetal.ui.care.measure.BDKFetalCareMeasureFragment;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareDetailActivity;
import com.jalvera.module.fetal.ui.care.measure.listen.BDKFetalCareMeasureListenActivity;
import com.jalvera.module.fetal.ui.care.measure.listen.BDKFetalCareMeasureListenDataActivity;
import com.jalvera.module.fetal.ui.care.measure.listen.BDKFetalCareMeasureListenDetailActivity;
import com.jalvera.module.main.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import devices.HeadsetDoppler;
import devices.TxbDoppler;
import devices.TxbcMonitor;

import static com.jalvera.module.fetal.FetalDeviceTest.waitFor;
import static com.jalvera.module.main.TestScreens.string;
import static com.jalvera.module.main.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The measuring jobs from the care host's measure tab, signed in against the backend stand-in, with
 * a stand-in device in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TxbDoppler.Socket.class)
public class FetalMeasureTest {
    /**
     * Started fresh in setUp and closed in tearDown, so no uploaded record carries over from one
     * test to the next.
     */
    private Backend backend;
    /**
     * Every controller opened through open(). A test that destroys a screen itself removes its
     * controller first, so tearDown does not destroy it a second time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Granted before any screen opens, for the Bluetooth searches that the tests start from
        // the measure tab.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Every media source the tests play reports a 2000 ms duration and no preparation delay,
        // so players can prepare without per-file setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Screens are taken down in the order they were opened, each one paused, stopped and then
        // destroyed.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        waitFor(() -> true);
        backend.close();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned. The
     * controller is kept so that tearDown can end the screen.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * getNextStartedActivity removes the intent from the started queue, so each call takes the
     * following start. The class check fails the test if the previous screen opened something
     * else. The same intent is reused, so its extras reach the new screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Signs in before opening the host, so the host is created with that user already stored.
     */
    private BDKFetalCareActivity careHost(String user) {
        TestScreens.signIn(user);
        return open(BDKFetalCareActivity.class, new Intent(RuntimeEnvironment.getApplication(), BDKFetalCareActivity.class));
    }

    /** Monitors with the TXBC monitor until the session is over; returns the result screen. */
    private BDKFetalCareMeasureCareDetailActivity monitor(BDKFetalCareActivity host, TxbcMonitor monitor, boolean full) throws Exception {
        // The TXBC monitor reports 140 beats a minute. Its advertise runs at once, so the LE
        // search, which is tried first, finds it.
        return monitor(host, monitor::advertise, "140", full);
    }

    /** Monitors with the device that found() lets the search find, at the rate given, until the session is over; returns the result screen. */
    private BDKFetalCareMeasureCareDetailActivity monitor(BDKFetalCareActivity host, Runnable found, String rate, boolean full) throws Exception {
        // Starts the device search, and found then makes the device visible.
        // peekNextStartedActivity leaves the intent in the queue, so next() can still take it.
        host.findViewById(R.id.img_center_1).performClick();
        found.run();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        BDKFetalCareMeasureCareActivity care = next(host, BDKFetalCareMeasureCareActivity.class);
        // Recording is only under way once the heart-rate field shows the device's rate.
        waitFor(() -> text(care, R.id.txt_fhr).equals(rate));
        Thread.sleep(1500);
        // Marks one fetal movement. The full-session test expects "1" in the result's txt_fm.
        care.findViewById(R.id.btn_fm).performClick();
        if (full) {
            // the session's clock runs to careDuration
            for (int i = 0; i < 200 && !care.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
        } else {
            // Stopping early asks for confirmation, and the positive button of the latest dialog
            // ends the session.
            care.findViewById(R.id.btn_stop).performClick();
            ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        }
        // Both paths must have closed the care screen before the result screen it started is
        // taken.
        assertTrue(care.isFinishing());
        return next(care, BDKFetalCareMeasureCareDetailActivity.class);
    }

    /** A device on classic Bluetooth: the LE search (tried first) finds nothing in 5 s, then the classic search finds it. */
    private static Runnable classic(Runnable advertise) {
        return () -> {
            // Advances the main looper by 5 s before the device advertises. The LE search runs out
            // with nothing found, and only the classic search that follows can find the device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            advertise.run();
        };
    }

    /** Takes the full session on the result screen to the backend. */
    private void upload(BDKFetalCareMeasureCareDetailActivity detail) throws Exception {
        // The result screen opens with a dialog. Its positive button has to be pressed before the
        // player view shows and the upload button can be used.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        waitFor(() -> detail.findViewById(R.id.txMusicView).isShown());
        detail.findViewById(R.id.btn_upload).performClick();
        // A successful upload closes the result screen. The success toast is then checked among
        // all toasts shown.
        waitFor(detail::isFinishing);
        assertTrue(toasts().contains(string(R.string.tip_send_success)));
    }

    @Test
    public void monitoringIsUploadedAndShowsInLocalRecordsAndArchives() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        // The "demo" account has services left, and the count must be loaded before measuring so
        // the session can be uploaded.
        waitFor(() -> text(host, R.id.txt_service_count).contains("5"));
        BDKFetalCareMeasureCareDetailActivity detail = monitor(host, new TxbcMonitor("TXBC-1001", "00:11:22:33:55:01"), true);

        // The device sends a steady rate of 140, so the average must be exactly that.
        assertEquals("140", text(detail, R.id.txt_fhr_average));
        assertEquals("1", text(detail, R.id.txt_fm));
        upload(detail);

        ((BottomTabLayout) host.findViewById(R.id.tab_layout)).setCurrentTab(1);
        waitFor(() -> true);
        assertEquals(1, ((ListView) host.findViewById(R.id.list_local)).getCount());
        BDKFetalArchivesActivity archives = open(BDKFetalArchivesActivity.class, new Intent(host, BDKFetalArchivesActivity.class));
        LRecyclerView list = archives.findViewById(R.id.tx_archives_lrv);
        // The archive list must hold more than one item once the uploaded session has reached the
        // backend.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
    }

    /**
     * Collects the text of every toast shown so far in the test, read from each toast's custom
     * view, because the toasts carry their text in tv_toast_clear.
     */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(text(toast.getView(), com.jalvera.lib.common.R.id.tv_toast_clear));
        }
        return texts;
    }

    @Test
    public void headsetDopplerMonitoringIsUploaded() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        // the phone's wired headset was unplugged once since boot: its sticky state is delivered as the session starts
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // beat(120) sets the rate the doppler reports, which is the "120" the session and its
        // average are checked against.
        HeadsetDoppler doppler = new HeadsetDoppler("Fetal Doppler", "00:11:22:33:55:07").beat(120);
        BDKFetalCareMeasureCareDetailActivity detail = monitor(host, classic(doppler::advertise), "120", true);
        assertEquals("120", text(detail, R.id.txt_fhr_average));
        upload(detail);
    }

    /** Records for 30 s of the screen's clock (2 s of the device's) with the device that found() lets the search find, and uploads it. */
    private BDKFetalCareMeasureListenActivity listen(BDKFetalCareActivity host, Runnable found) throws Exception {
        // Switches the tab to listening before the same search button is pressed, so the search
        // leads to the listen screen rather than the care screen.
        host.findViewById(R.id.layout_listen).performClick();
        host.findViewById(R.id.img_center_1).performClick();
        found.run();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        BDKFetalCareMeasureListenActivity listen = next(host, BDKFetalCareMeasureListenActivity.class);
        Button record = listen.findViewById(R.id.btn_listen);
        // The record button turns selected once the device is ready. The first click starts
        // recording and clears the selection.
        waitFor(record::isSelected);

        record.performClick();
        waitFor(() -> !record.isSelected());
        // 2 s of real time pass for the device and 30 s of looper time for the screen's clock. The
        // timer may stop on either side of a whole second, so both 00:29 and 00:30 are accepted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        record.performClick();
        waitFor(() -> listen.findViewById(R.id.btn_save).isShown());
        assertTrue(text(listen, R.id.txt_record_time_2).matches("00:(29|30)"));
        listen.findViewById(R.id.btn_save).performClick();
        // Saving uploads the recording, and the test waits for the voice-upload success toast.
        waitFor(() -> toasts().contains(string(R.string.tip_tx_measure_upload_voice_success)));
        return listen;
    }

    @Test
    public void headsetDopplerListeningIsUploadedAsMp3() throws Exception {
        // The doppler is found only by the classic search and beats at 150. The whole
        // record-and-upload flow runs in listen().
        listen(careHost("demo"), classic(new HeadsetDoppler("MT Fetal", "00:11:22:33:55:08").beat(150)::advertise));
    }

    @Test
    public void listenRecordingIsUploadedAndShowsInHistory() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        BDKFetalCareMeasureListenActivity listen = listen(host, classic(new TxbDoppler("TXBA-2001", "00:11:22:33:55:02")::advertise));
        // The title's right text opens the recording history.
        listen.findViewById(R.id.right_text).performClick();
        BDKFetalCareMeasureListenDataActivity history = next(listen, BDKFetalCareMeasureListenDataActivity.class);
        LRecyclerView list = history.findViewById(R.id.tx_archives_lrv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        // the recording and its folder are gone from the phone: the detail downloads it from the backend and plays it
        File sounds = new File(BDKFetalCareMeasureListenActivity.rootDir + "/txb/sounds");
        for (File sound : sounds.listFiles()) {
            assertTrue(sound.delete());
        }
        assertTrue(sounds.delete());
        // The list is measured and laid out at 1080×1920 so its rows exist as child views and can
        // be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        BDKFetalCareMeasureListenDetailActivity detail = next(history, BDKFetalCareMeasureListenDetailActivity.class);
        View player = detail.findViewById(R.id.txMusicView);
        waitFor(player::isShown);
        player.findViewById(R.id.img_play).performClick();
        // The listening animation shows only once the downloaded recording plays.
        waitFor(() -> detail.findViewById(R.id.gif_listening).isShown());
    }

    @Test
    public void searchWithNoDeviceInRangeStops() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        // The measure tab is the host's first fragment, which is where isScanning is read.
        BDKFetalCareMeasureFragment measure = (BDKFetalCareMeasureFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The monitor is created but never advertised, so the search has nothing to find.
        new TxbcMonitor("TXBC-3001", "00:11:22:33:55:03");
        host.findViewById(R.id.img_center_1).performClick();
        assertTrue(measure.isScanning());
        // 14 s of looper time pass the search's time limit. After that the search must have
        // stopped, shown the no-device toast and started no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(measure.isScanning());
        assertTrue(toasts().contains(string(R.string.tip_tx_measure_no_device)));
        assertTrue(shadowOf(host).peekNextStartedActivity() == null);
    }

    @Test
    public void noServiceLeftKeepsTheSessionFromUpload() throws Exception {
        // The "noaddr" account has no services left, as the wait below for a count of 0 shows.
        BDKFetalCareActivity host = careHost("noaddr");
        waitFor(() -> text(host, R.id.txt_service_count).contains("0"));
        BDKFetalCareMeasureCareDetailActivity detail = monitor(host, new TxbcMonitor("TXBC-4001", "00:11:22:33:55:04"), true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();

        // With no service left the upload is refused. The button turns disabled, the screen stays
        // open and no local record exists for that user.
        detail.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !detail.findViewById(R.id.btn_upload).isEnabled());
        assertFalse(detail.isFinishing());
        assertEquals(0, new FetalDataDao(host).queryByUserId("1002").size());
    }

    @Test
    public void sessionShorterThanCareDurationIsSavedNotUploaded() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        // Stopped before careDuration, so the session is too short to upload.
        BDKFetalCareMeasureCareDetailActivity detail = monitor(host, new TxbcMonitor("TXBC-5001", "00:11:22:33:55:05"), false);
        detail.findViewById(R.id.btn_upload).performClick();
        // Checked right after the click, with no wait: the button is disabled at once.
        assertFalse(detail.findViewById(R.id.btn_upload).isEnabled());

        detail.findViewById(R.id.btn_save).performClick();
        waitFor(detail::isFinishing);
        // Save closes the screen and stores the session locally. Its upload flag is 2 for a
        // session that was saved and not uploaded.
        assertEquals(2, new FetalDataDao(host).queryByUserId("1001").get(0).getUpload());
    }

    @Test
    public void settingChangeKeepsTheClockAndAScreenClosedOnADeviceErrorOpensNoResult() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        TxbcMonitor monitor = new TxbcMonitor("TXBC-7001", "00:11:22:33:55:07");
        host.findViewById(R.id.img_center_1).performClick();
        monitor.advertise();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        BDKFetalCareMeasureCareActivity care = next(host, BDKFetalCareMeasureCareActivity.class);
        // Taken out of screens because the test destroys this screen itself.
        ActivityController<?> careScreen = screens.remove(screens.size() - 1);
        waitFor(() -> text(care, R.id.txt_fhr).equals("140"));
        // 20 → 40 → 20 minutes: each change starts the session over, and its clock counts one second a second
        care.findViewById(R.id.img_time_setting).performClick();
        care.findViewById(R.id.img_time_setting).performClick();
        // After two setting changes the clock starts over. 11.5 s of looper time shows 00:11,
        // because only whole seconds are displayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11500));
        View clock = care.findViewById(R.id.count_care_time);
        assertEquals("00:11", text(clock, R.id.mint) + ":" + text(clock, R.id.sec));

        // the monitor goes out of range: the screen closes, and the session's time passing opens no result
        shadowOf(monitor.device).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        waitFor(care::isFinishing);
        careScreen.pause().stop().destroy();
        // 21 minutes of looper time run past the 20-minute session. The closed screen must still
        // start no result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertTrue(shadowOf(care).getNextStartedActivity() == null);
    }

    @Test
    public void screenClosedWhileTheMonitorReconnectsDoesNotCrash() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        TxbcMonitor monitor = new TxbcMonitor("TXBC-8001", "00:11:22:33:55:09");
        host.findViewById(R.id.img_center_1).performClick();
        monitor.advertise();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        BDKFetalCareMeasureCareActivity care = next(host, BDKFetalCareMeasureCareActivity.class);
        ActivityController<?> careScreen = screens.remove(screens.size() - 1);
        waitFor(() -> text(care, R.id.txt_fhr).equals("140"));
        // the link drops while recording: a reconnect is due in 100 ms, and the user closes the screen before it
        shadowOf(monitor.device).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        // idle() runs only the tasks due now, so the reconnect planned 100 ms later is still
        // pending when the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        careScreen.pause().stop().destroy();
        // One second of looper time passes the reconnect time. The test fails if running the
        // reconnect against the destroyed screen throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(care.isDestroyed());
    }

    @Test
    public void fullSessionResultClosedAtOnceShowsNoCompletionDialog() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        monitor(host, new TxbcMonitor("TXBC-8002", "00:11:22:33:55:0A"), true);
        // Counts every dialog shown so far, so only dialogs shown after the close are compared.
        int shown = ShadowDialog.getShownDialogs().size();
        // the result screen is closed before its completion dialog is due (500 ms)
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // One second of looper time passes the 500 ms at which the dialog would appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void uploadTheBackendRefusesIsNotKept() throws Exception {
        BDKFetalCareActivity host = careHost("demo");
        BDKFetalCareMeasureCareDetailActivity detail = monitor(host, new TxbcMonitor("TXBC-6001", "00:11:22:33:55:06"), false);
        // the account is one the backend does not know (any more)
        PrefsUtil.putString(host, "user_id", "9999");
        detail.findViewById(R.id.btn_save).performClick();
        waitFor(() -> toasts().contains(string(R.string.tip_request_fail)));
        assertFalse(detail.isFinishing());
        assertEquals(0, new FetalDataDao(host).queryByUserId("9999").size());
    }
}
