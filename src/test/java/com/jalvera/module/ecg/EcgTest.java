/*
 * Robolectric tests of the ECG module, run from the launcher's main screen through the TestScreens
 * helpers. Each test starts its own Backend and an in-range EcgRecorder with a fixed MAC and
 * series A001. The helpers chain: signedInMain signs in, home opens the ECG home, measure opens
 * the measuring screen and answers its Bluetooth-on request, and search taps the search circle and
 * answers again. Tests change recorder fields (battery, samples, series) and then check
 * monitoring, toasts, screen texts, started activities and router answers.
 */
package com.jalvera.module.ecg;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalvera.lib.common.push.PushDialog;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.module.ecg.ui.BDKEcgMainActivity;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureActivity;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureDetailActivity;
import com.jalvera.module.main.ui.BDKMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.Supplier;

import backend.Backend;
import devices.EcgRecorder;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static com.jalvera.module.main.TestScreens.tapService;
import static com.jalvera.module.main.TestScreens.string;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ECG module from the app's start against the stand-in recorder: home, night monitor, result, records, push, router.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private EcgRecorder recorder;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // the manager is static: activities of earlier tests stay registered
        AppActivityManager manager = AppActivityManager.getInstance();
        while (manager.getCurrentActivity() != null) manager.unregister(manager.getCurrentActivity());
        // Location is granted up front, so permission requests succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Series A001 with battery 90, which is enough for the monitor to be set without a prompt.
        recorder = new EcgRecorder(MAC, "A001", 1, 90).inRange();
    }

    @After
    public void tearDown() {
        // The Backend is closed after each test because a new one starts before the next.
        backend.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object route(Context context, String action, Object userId) {
        // The userId goes into the request data, and only the response's data is returned.
        return Router.getInstance().route(context, RouterRequest.obtain()
                .provider("com.jalvera.module.ecg").action(action).data("userId", userId)).getData();
    }

    private static Object route(String action, Object userId) {
        // Uses the application as context, for actions whose answer is only data.
        return route(RuntimeEnvironment.getApplication(), action, userId);
    }

    /** The next start of the given page, passing over other starts (such as the Bluetooth-on request); null if none. */
    private static Intent started(Supplier<Intent> next, Class<?> page) {
        // Drains the queue until a start of page is found; every start passed over is consumed and
        // lost to later checks.
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(page.getName())) return intent;
        }
        return null;
    }

    /** The launcher's main screen with the user signed in. */
    private static BDKMainActivity signedInMain() {
        ActivityController<BDKMainActivity> main = startMain();
        // Signs in as the "demo" account and returns to the main screen.
        signIn("demo");
        comeBack(main);
        return main.get();
    }

    /** The health tab's ECG entry (the first service) opens the ECG home. */
    private static BDKEcgMainActivity home(BDKMainActivity main) {
        tapService(main, 0, "心电");
        return next(main, BDKEcgMainActivity.class);
    }

    /** Answers the monitor's Bluetooth-on request (the recorder stand-in switched Bluetooth on); the search goes on. */
    private static void bluetoothOn(Activity measure) {
        ShadowActivity.IntentForResult request = shadowOf(measure).getNextStartedActivityForResult();
        // Checks that the request is the system's Bluetooth-enable action before answering it with
        // RESULT_OK.
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", request.intent.getAction());
        shadowOf(measure).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The measuring screen from the home; on opening it asks to receive, which with no monitor of the user's stays at its start. */
    private static BDKEcgMeasureActivity measure(BDKEcgMainActivity home) {
        home.findViewById(R.id.ecg_main_measure_btn).performClick();
        BDKEcgMeasureActivity measure = next(home, BDKEcgMeasureActivity.class);
        bluetoothOn(measure);
        return measure;
    }

    /** Taps the search circle. */
    private static void search(BDKEcgMeasureActivity measure) {
        measure.findViewById(R.id.img_center_1).performClick();
        bluetoothOn(measure);
    }

    @Test
    public void nightMonitorIsSetThenItsDataBecomesAResultAndARecord() {
        BDKEcgMainActivity home = home(signedInMain());
        // Before any record exists, the home shows its empty view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ecg_main_empty_tv).getVisibility());
        BDKEcgMeasureActivity measure = measure(home);

        // the search sets the night monitor (battery 90)
        search(measure);
        assertEquals(string(R.string.tip_ecg_measure_night_set_success), toast());
        // The first search sets the monitor, so the recorder is monitoring.
        assertTrue(recorder.monitoring);
        assertEquals("设备A001正在监测", text(measure, R.id.txt_tips));

        // the night is recorded; the next search receives it, the monitor ends and the result opens
        recorder.samples = new int[40];
        // Forty samples alternating 100 and 160: index 0 gives 100 and index 1 gives 160.
        for (int i = 0; i < 40; i++) recorder.samples[i] = i % 2 == 0 ? 100 : 160;
        search(measure);
        // Receiving the night's data ends the monitor.
        assertFalse(recorder.monitoring);
        assertEquals(View.GONE, measure.findViewById(R.id.txt_progress).getVisibility());
        Intent result = shadowOf(measure).getNextStartedActivity();
        assertEquals(BDKEcgMeasureDetailActivity.class.getName(), result.getComponent().getClassName());
        BDKEcgMeasureDetailActivity detail = Robolectric.buildActivity(BDKEcgMeasureDetailActivity.class, result).setup().get();
        assertEquals("设备:A001", text(detail, R.id.ecg_detail_device_tv));
        assertEquals(string(R.string.ecg_status_waiting), text(detail, R.id.ecg_detail_status_tv));
        // The chart's first data set holds one entry per sample, 40 in all.
        assertEquals(40, ((LineDataSet) ((LineChart) detail.findViewById(R.id.ecg_detail_chart)).getData().getDataSetByIndex(0)).values.size());

        // back from the result the measuring screen closes; the home lists the record
        shadowOf(measure).receiveResult(result, Activity.RESULT_OK, null);
        assertTrue(measure.isFinishing());
        // A new home is built so that it reads the records again.
        BDKEcgMainActivity again = Robolectric.buildActivity(BDKEcgMainActivity.class).setup().get();
        ListView records = again.findViewById(R.id.ecg_main_lv);
        // Exactly one record was stored for the received night.
        assertEquals(1, records.getAdapter().getCount());
        records.performItemClick(null, 0, 0);
        BDKEcgMeasureDetailActivity shown = next(again, BDKEcgMeasureDetailActivity.class);
        assertEquals("设备:A001", text(shown, R.id.ecg_detail_device_tv));
    }

    @Test
    public void doctorsDiagnosisIsCountedNotifiedAndOpensTheEcgPages() {
        BDKMainActivity main = signedInMain();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, BDKMainActivity.class);
        // The main screen is reported on top, so the push dialog may be shown over it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "{\"msg_type\": 1, \"msg_content\": \"report\"}"));
        idle();
        // Message type 1 raises the ECG message count for user id 1001 to 1.
        assertEquals(1, route("getEcgMsgCount", "1001"));

        // the notification opens the ECG analysis through the main screen; the message counts as read
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("report", shadowOf(notification).getContentText());
        // The notification's saved intent is built into a main screen, which forwards to the
        // measuring screen with the analysis flag.
        BDKMainActivity opened = Robolectric.buildActivity(BDKMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Intent analysis = shadowOf(opened).getNextStartedActivity();
        assertTrue(analysis.getBooleanExtra("getAnalysis", false));
        Robolectric.buildActivity(BDKEcgMeasureActivity.class, analysis).setup();
        // Opening the analysis marks the message as read, so the count drops back to 0.
        assertEquals(0, route("getEcgMsgCount", "1001"));

        // the push dialog's ECG button opens the ECG home
        Intent dialog = started(shadowOf(app)::getNextStartedActivity, PushDialog.class);
        PushDialog push = Robolectric.buildActivity(PushDialog.class, dialog).setup().get();
        ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        assertEquals(BDKEcgMainActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routerActionsAnswer() {
        BDKMainActivity main = signedInMain();
        // With nothing stored, each query gives its default: a count of 0, null series and MAC,
        // and a false page check.
        assertEquals(0, route("getEcgMsgCount", "1001"));
        assertEquals(null, route("getLastEcgSeries", null));
        assertEquals(null, route("getLastEcgMac", null));
        assertEquals(false, route("judgeEcgMeasurePage", null));

        // Routing with the main screen as context records the start on that screen.
        route(main, "navigateEcgMain", null);
        BDKEcgMainActivity home = next(main, BDKEcgMainActivity.class);
        route(main, "navigateEcgAnalysis", null);
        Intent analysis = shadowOf(main).getNextStartedActivity();
        assertEquals(BDKEcgMeasureActivity.class.getName(), analysis.getComponent().getClassName());
        assertTrue(analysis.getBooleanExtra("getAnalysis", false));

        // the measuring screen counts as idle unless it scans or receives
        BDKEcgMeasureActivity measure = measure(home);
        // An open measuring screen that is neither scanning nor receiving reports true.
        assertEquals(true, route("judgeEcgMeasurePage", null));
        measure.findViewById(R.id.img_center_1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(measure).getNextStartedActivityForResult();
        shadowOf(measure).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The search is answered without idling, so the scan is still running and the check
        // reports false.
        assertEquals(false, route("judgeEcgMeasurePage", null));
        idle();
        // After the looper idles the search is done, and the check reports true again.
        assertEquals(true, route("judgeEcgMeasurePage", null));

        // each series keeps its MAC; the last series' one is answered
        assertEquals("A001", route("getLastEcgSeries", null));
        // The last series and its MAC are those of the recorder just searched.
        assertEquals(MAC, route("getLastEcgMac", null));
    }

    @Test
    public void batteryUnder85AsksAndUnder75Stops() {
        BDKEcgMeasureActivity measure = measure(home(signedInMain()));
        // Battery 80 lies between 75 and 85, so the search first asks for confirmation.
        recorder.battery = 80;
        search(measure);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.ecg_measure_dialog_energy_msg), ((TextView) confirm.findViewById(com.jalvera.lib.common.R.id.txt_msg)).getText().toString());
        // Until the user confirms, the monitor is not set.
        assertFalse(recorder.monitoring);
        confirm.findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        idle();
        assertTrue(recorder.monitoring);
        assertEquals(string(R.string.tip_ecg_measure_night_set_success), toast());

        // Cancelling the monitor frees the recorder for the next search.
        measure.findViewById(R.id.btn_cancel).performClick();
        idle();
        // Battery 70 is under 75, so the search is refused with a low-energy toast and the tips
        // line is hidden.
        recorder.battery = 70;
        search(measure);
        assertEquals(string(R.string.tip_ecg_measure_energy_low), toast());
        assertFalse(recorder.monitoring);
        assertEquals(View.INVISIBLE, measure.findViewById(R.id.txt_tips).getVisibility());
    }

    @Test
    public void cancelledMonitorOrAnEmptyNightStopsTheRecorder() {
        BDKEcgMainActivity home = home(signedInMain());
        search(measure(home));
        assertTrue(recorder.monitoring);
        // the measuring screen opened again shows the monitor; 取消监测 stops the recorder
        home.findViewById(R.id.ecg_main_measure_btn).performClick();
        next(home, BDKEcgMeasureActivity.class).findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(recorder.monitoring);

        // set again, a search before anything is recorded receives nothing and ends the monitor
        BDKEcgMeasureActivity measure = measure(home);
        search(measure);
        assertTrue(recorder.monitoring);
        // A second search with no samples recorded gives the empty-night toast, and after idling
        // the monitor is ended.
        search(measure);
        assertEquals(string(R.string.tip_ecg_measure_night_empty_data), toast());
        idle();
        assertFalse(recorder.monitoring);
    }

    @Test
    public void anotherUsersNightIsNotReceived() {
        BDKEcgMainActivity home = home(signedInMain());
        search(measure(home));
        recorder.samples = new int[]{1, 2, 3};
        // a second user on the phone, with no monitor of her own, opens the measuring screen
        signIn("noaddr");
        BDKEcgMeasureActivity measure = measure(home);
        assertEquals(null, started(shadowOf(measure)::getNextStartedActivity, BDKEcgMeasureDetailActivity.class));
        // The samples are still on the recorder, so nothing was received, and the monitor keeps
        // running.
        assertEquals(3, recorder.samples.length);
        assertTrue(recorder.monitoring);
    }

    @Test
    public void dataOfAnotherRecorderIsNotReceived() {
        BDKEcgMeasureActivity measure = measure(home(signedInMain()));
        search(measure);
        assertTrue(recorder.monitoring);
        // The recorder now answers with a different series than the one the monitor was set with.
        recorder.series = "B002";
        recorder.samples = new int[]{1, 2, 3};
        search(measure);
        assertEquals(string(R.string.tip_ecg_measure_device_no_compare), toast());
        // The mismatch toast shows, the samples are untouched, the monitor keeps running and no
        // result page opens.
        assertEquals(3, recorder.samples.length);
        assertTrue(recorder.monitoring);
        assertEquals(null, started(shadowOf(measure)::getNextStartedActivity, BDKEcgMeasureDetailActivity.class));
    }
}
