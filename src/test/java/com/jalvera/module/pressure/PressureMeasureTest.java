/*
 * Drives the blood-pressure measuring screens end to end under Robolectric, with the main looper
 * paused so that cuff timings only play out when pass advances its clock. setUp starts a fresh
 * backend, signs in "demo" and turns on phone Bluetooth and location. Tests then configure cuff
 * objects, open the measure screen from the pressure home and click through it. Helpers tap views,
 * pick dialog options by their visible text and seed stored readings through the repository. The
 * monitor tests share a flow: startSession starts a session on a Tsb631 and begins collecting
 * toast texts into the toasts field, then fetch reconnects and pulls the cuff's records. tearDown
 * releases and clears the shared BloodPressureController and closes the backend, so state does not
 * carry into the next test.
 */
package com.jalvera.module.pressure;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalvera.module.pressure.control.BloodPressureController;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.database.BloodPressureRepository;
import com.jalvera.module.pressure.database.PressureDataStore;
import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.jalvera.module.pressure.ui.measure.monitor.BDKPressureMeasureMonitorActivity;
import com.jalvera.module.pressure.ui.measure.monitor.chart.BDKPressureMeasureMonitorChartActivity;
import com.jalvera.module.pressure.ui.measure.monitor.chart.BDKPressureMeasureMonitorChartBigActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleDetailActivity;
import com.jalvera.module.pressure.ui.measure.single.chart.BDKPressureMeasureSingleChartBigActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import devices.Bpm188;
import devices.PressureCuff;
import devices.Tsb631;

import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static com.jalvera.module.pressure.PressureWebTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measuring from the pressure home, as the signed-in user "demo" (1001), with the cuff stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PressureMeasureTest {
    /**
     * Fresh per test. The monitor tests read what it received through pressureUploads.
     */
    private Backend backend;
    /**
     * Filled only after startSession has run, so only the monitor tests can wait on it. Earlier
     * toast messages are not in it.
     */
    private List<String> toasts;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
        PressureCuff.phoneBluetooth(true);
        // Location permission and the GPS provider are set up before any screen is opened, so the
        // screens find them already on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // The controller comes from getInstance and outlives a single test. It is released first,
        // while getInstance still returns the instance the test used, and only then cleared.
        BloodPressureController.getInstance().release();
        BloodPressureController.getInstance().clearInstance();
        backend.close();
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then.
     * pass(0) runs only what is already due, and pass(2000) also runs anything posted with a delay
     * of up to two seconds.
     */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * next hands over the activity that the tile click started. pass(0) then runs whatever the new
     * screen posted while starting up, before any assertion reads it.
     */
    private static BDKPressureMeasureSingleActivity openMeasure() {
        BDKPressueMainActivity home = Robolectric.setupActivity(BDKPressueMainActivity.class);
        home.findViewById(R.id.layout_blood_measure).performClick();
        BDKPressureMeasureSingleActivity measure = next(home, BDKPressureMeasureSingleActivity.class);
        pass(0);
        return measure;
    }

    private static void tab(Activity activity, int index) {
        PressureWebTest.tab(activity, index);
        pass(0);
    }

    /** Every text the app's one toast shows from now on (it reuses one Toast for all messages). */
    private static List<String> toasts() {
        final List<String> texts = new ArrayList<>();
        ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.jalvera.module.main.R.id.tv_toast_clear))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // s holds the whole new text. Each message set on the view adds one entry,
                        // and a repeated message is added again.
                        texts.add(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        return texts;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        pass(0);
    }

    /** Taps the option with the text in the dialog shown last. */
    private static void choose(String option) {
        // The option is looked up only in the dialog shown most recently. If the text is missing,
        // the assertion fails with the option as its message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), option);
        assertNotNull(option, view);
        view.performClick();
        pass(0);
    }

    /**
     * Searches depth-first and returns the first match on the exact full text. A matching TextView
     * without its own click listener yields its parent instead, so a click reaches a row whose
     * listener sits on the container. It returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.hasOnClickListeners() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
        }
        // The instanceof test sits in the loop condition, so a plain View ends the search with no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Writes a reading for user 1001 straight through the repository, bypassing the screens. The
     * time string and the stamp come from the same instant.
     */
    private static void single(long stamp, int systole, int diastole, int pulse) {
        BDKPressureSingleData data = new BDKPressureSingleData();
        data.setUserID("1001");
        data.setTime(DateUtil.formatDateTime(stamp));
        data.setStamp(stamp);
        data.setSystole(systole);
        data.setDiastole(diastole);
        data.setPulse(pulse);
        new BloodPressureRepository(RuntimeEnvironment.getApplication()).insert(data);
    }

    @Test
    public void aSingleMeasurementIsStoredListedAndDetailed() {
        // The first queued reading is the one expected as the result. The second is queued for the
        // measurement that is stopped before it finishes.
        new Bpm188("00:11:22:33:44:55").inRange().measures(128, 84, 72).measures(140, 90, 80);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bp_measure_title), title(measure, R.id.pressure_measure_single_title));

        // The first tap only connects: after two seconds the status text ends with the cuff's
        // address. The second tap measures.
        click(measure, R.id.btn_measure);
        pass(2000);
        assertTrue(text(measure, R.id.txt_status).endsWith("00:11:22:33:44:55"));
        click(measure, R.id.btn_measure);
        pass(Bpm188.MEASURE_MILLIS);
        assertEquals("128/84 72", text(measure, R.id.txt_result));
        assertEquals("测量结果已保存", toast());
        // a measurement stopped before its result stores nothing
        click(measure, R.id.btn_measure);
        click(measure, R.id.btn_measure);
        pass(Bpm188.MEASURE_MILLIS);
        // After the start-stop pair, the button shows its start label again. The result still
        // shows the first reading, so 140/90 80 never appeared.
        assertEquals("开始测量", text(measure, R.id.btn_measure));
        assertEquals("128/84 72", text(measure, R.id.txt_result));

        tab(measure, 1);
        ListView list = (ListView) measure.findViewById(R.id.lv);
        // Exactly one row: only the completed measurement was stored.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.detail).performClick();
        BDKPressureMeasureSingleDetailActivity detail = next(measure, BDKPressureMeasureSingleDetailActivity.class);
        assertEquals("收缩压：128", text(detail, R.id.systole));
        assertEquals("血压正常", text(detail, R.id.txt_status));
    }

    @Test
    public void aTsb631MeasurementStoppedAtOnceEndsAndTheNextOneMeasures() {
        // A Tsb631 carries a serial besides its address, and it has one queued reading.
        new Tsb631("00:11:22:33:44:66", "TSB6310001").inRange().measures(131, 86, 77);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        click(measure, R.id.btn_measure);
        pass(3000);
        // Start, wait 300 ms, then stop: the stop arrives early in the measurement.
        click(measure, R.id.btn_measure);
        pass(300);
        click(measure, R.id.btn_measure);
        pass(2000 + Tsb631.MEASURE_MILLIS);
        assertEquals("开始测量", text(measure, R.id.btn_measure));
        // The stopped measurement shows no values, and the button is back at its start label.
        assertEquals("--/-- --", text(measure, R.id.txt_result));
        click(measure, R.id.btn_measure);
        pass(1000 + Tsb631.MEASURE_MILLIS);
        // The queued reading was not used up by the stopped run, so the next measurement returns
        // it.
        assertEquals("131/86 77", text(measure, R.id.txt_result));
    }

    @Test
    public void aTypedReadingMeasuredAgainIsNotStoredTwice() throws Exception {
        new Bpm188("00:11:22:33:44:55").inRange().measures(120, 80, 70);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        click(measure, R.id.btn_measure);
        // Connect first, so the later tap on btn_measure measures at once.
        pass(2000);

        // The mode button switches the screen to typed entry, which changes the title.
        click(measure, R.id.btn_mode);
        assertEquals("手动录入", title(measure, R.id.pressure_measure_single_title));
        // a number too long for a reading is refused as an empty field is, and nothing is stored
        ((EditText) measure.findViewById(R.id.et_systole)).setText("12345678901");
        ((EditText) measure.findViewById(R.id.et_diastole)).setText("80");
        ((EditText) measure.findViewById(R.id.et_pulse)).setText("70");
        click(measure, R.id.btn_save);
        assertEquals("请填写收缩压、舒张压和脉搏", toast());
        // The refused save left the repository empty for user 1001.
        assertEquals(0, new BloodPressureRepository(measure).queryByUser("1001").size());
        // typed and measured within one second: the same time, the same values
        while (System.currentTimeMillis() % 1000 > 300) Thread.sleep(20);
        ((EditText) measure.findViewById(R.id.et_systole)).setText("120");
        ((EditText) measure.findViewById(R.id.et_diastole)).setText("80");
        ((EditText) measure.findViewById(R.id.et_pulse)).setText("70");
        click(measure, R.id.btn_save);
        assertEquals("测量结果已保存", toast());

        // Back to cuff mode. The same 120/80 70 measured now matches the typed record.
        click(measure, R.id.btn_mode);
        click(measure, R.id.btn_measure);
        pass(Bpm188.MEASURE_MILLIS);
        assertEquals("120/80 70", text(measure, R.id.txt_result));
        assertEquals("该记录已存在", toast());
        // Still one record: the measured duplicate was shown but not stored.
        assertEquals(1, new BloodPressureRepository(measure).queryByUser("1001").size());
    }

    @Test
    public void theMonthChartCountsNormalAndAbnormalReadings() {
        long now = System.currentTimeMillis();
        single(now - 3000, 120, 80, 70);
        single(now - 2000, 135, 85, 75);
        single(now - 1000, 150, 95, 80);
        // Forty days old (40 × 86 400 000 ms), so it falls outside the count of 3 shown on the
        // chart tab.
        single(now - 40 * 86400000L, 110, 70, 65);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        tab(measure, 2);
        assertEquals("3", text(measure, R.id.txt_chart_total_count));
        assertEquals("2", text(measure, R.id.txt_chart_normal));
        assertEquals("1", text(measure, R.id.txt_chart_abnormal));

        measure.findViewById(R.id.chart_1).performClick();
        BDKPressureMeasureSingleChartBigActivity big = next(measure, BDKPressureMeasureSingleChartBigActivity.class);
        // The enlarged chart carries two data sets.
        assertEquals(2, ((LineChart) big.findViewById(R.id.chart_1)).getData().getDataSetCount());
    }

    private BDKPressureMeasureMonitorActivity openMonitor(BDKPressureMeasureSingleActivity measure) {
        click(measure, R.id.btn_monitor);
        BDKPressureMeasureMonitorActivity monitor = next(measure, BDKPressureMeasureMonitorActivity.class);
        pass(0);
        return monitor;
    }

    /** The monitor's cuff button, and, when it asks to turn Bluetooth on, the user's yes. */
    private static void tapCuff(Activity monitor) {
        click(monitor, R.id.img_center);
        ShadowActivity.IntentForResult enable = shadowOf(monitor).getNextStartedActivityForResult();
        if (enable != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(enable.intent.getAction())) {
            shadowOf(monitor).receiveResult(enable.intent, Activity.RESULT_OK, null);
            pass(0);
        }
    }

    /** From the measure home: the cuff is connected, its voice turned on and a session of 1 hour every 5 minutes started. */
    private void startSession(BDKPressureMeasureSingleActivity measure, Tsb631 cuff) {
        BDKPressureMeasureMonitorActivity monitor = openMonitor(measure);
        tapCuff(monitor);
        // Three seconds lets the connection finish, after which the cuff's serial is shown.
        pass(3000);
        assertEquals("TSB6310001", text(monitor, R.id.txt_serial));
        click(monitor, R.id.btn_voice);
        pass(500);
        // speaker is the cuff's own flag, set by the voice command it received.
        assertTrue(cuff.speaker);
        assertEquals("关闭语音", text(monitor, R.id.btn_voice));
        click(monitor, R.id.txt_start_time);
        choose("1小时测试");
        click(monitor, R.id.txt_interval);
        choose("5分钟测试");
        // The centre button, pressed again once settings are chosen, starts the session. The cuff
        // then holds 1 hour and 5 minutes.
        click(monitor, R.id.img_center);
        pass(1000);
        assertEquals(Arrays.asList(1, 5), Arrays.asList(cuff.hours, cuff.minutes));
        monitor.finish();
        // Collection starts here, after the session has started. Only toasts from the fetch that
        // follows end up in the list.
        toasts = toasts();
    }

    /** Later, back on the monitor: the cuff is reached again and hands over its records. */
    private BDKPressureMeasureMonitorActivity fetch(BDKPressureMeasureSingleActivity measure) {
        BDKPressureMeasureMonitorActivity monitor = openMonitor(measure);
        // The cuff button is tapped twice, then three seconds pass to reconnect. The centre button
        // then asks for the records, with two seconds for them to arrive.
        tapCuff(monitor);
        tapCuff(monitor);
        pass(3000);
        click(monitor, R.id.img_center);
        pass(2000);
        return monitor;
    }

    @Test
    public void ambulatoryMonitoringIsStartedFetchedStoredAndUploaded() {
        Tsb631 cuff = new Tsb631("00:11:22:33:44:66", "TSB6310001");
        cuff.inRange();
        // The first record is stamped an hour before now, ahead of the session start. The two
        // queued measurements follow it.
        cuff.record(System.currentTimeMillis() - 3600000L, 150, 95, 80).measures(118, 76, 66).measures(142, 91, 70);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        startSession(measure, cuff);
        BDKPressureMeasureMonitorActivity monitor = fetch(measure);
        // waitFor blocks until the upload's result toast appears among the collected texts.
        waitFor(() -> toasts.contains("监护数据上传成功"));
        List<Map<String, Object>> uploads = backend.pressureUploads();
        // the record from before the session start is left out
        assertEquals(2, uploads.size());
        // Values arrive as strings. The first uploaded entry has systole 142 and the cuff's
        // serial.
        assertEquals("142", uploads.get(0).get("sys"));
        assertEquals("TSB6310001", uploads.get(0).get("bindingbpnumber"));
        // The two kept readings are stored locally under group 1 for user 1001.
        assertEquals(2, new PressureDataStore(monitor).queryByUserAndGroup("1001", 1).size());
        monitor.finish();

        monitor = openMonitor(measure);
        // Tab 1 lists finished sessions. This one shows as a single row whose chart button opens
        // its charts.
        tab(monitor, 1);
        ListView sessions = (ListView) monitor.findViewById(R.id.listView);
        assertEquals(1, sessions.getAdapter().getCount());
        sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.btn_chart).performClick();
        BDKPressureMeasureMonitorChartActivity chart = next(monitor, BDKPressureMeasureMonitorChartActivity.class);
        // Of the two readings, one counts as normal on the session chart.
        assertEquals("2", text(chart, R.id.txt_chart_total_count));
        assertEquals("1", text(chart, R.id.txt_chart_normal));
        chart.findViewById(R.id.chart_2).performClick();
        BDKPressureMeasureMonitorChartBigActivity big = next(chart, BDKPressureMeasureMonitorChartBigActivity.class);
        // The first data set of the enlarged chart holds one point per stored reading.
        assertEquals(2, ((LineDataSet) ((LineChart) big.findViewById(R.id.chart_1)).getData().getDataSetByIndex(0)).values.size());
    }

    @Test
    public void anUploadWithOnlyReadingsFromBeforeTheSessionIsRefused() {
        Tsb631 cuff = new Tsb631("00:11:22:33:44:66", "TSB6310001");
        cuff.inRange();
        // The only record predates the session, so nothing is left to upload.
        cuff.record(System.currentTimeMillis() - 3600000L, 150, 95, 80);
        BDKPressureMeasureSingleActivity measure = openMeasure();
        startSession(measure, cuff);
        BDKPressureMeasureMonitorActivity monitor = fetch(measure);
        waitFor(() -> toasts.contains("监护数据上传失败"));
        // The refused upload stores nothing locally either.
        assertTrue(backend.pressureUploads().isEmpty());
        assertEquals(0, new PressureDataStore(monitor).queryByUser("1001").size());
    }

    @Test
    public void aCuffNotFoundIsToldOnceFromTheMonitorInFront() {
        BDKPressueMainActivity home = Robolectric.setupActivity(BDKPressueMainActivity.class);
        home.findViewById(R.id.layout_blood_measure).performClick();
        // Built through a controller rather than setupActivity, so the test can pause it by hand.
        ActivityController<BDKPressureMeasureSingleActivity> measure =
                Robolectric.buildActivity(BDKPressureMeasureSingleActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        click(measure.get(), R.id.btn_monitor);
        measure.pause(); // the monitor opened over it
        BDKPressureMeasureMonitorActivity monitor = next(measure.get(), BDKPressureMeasureMonitorActivity.class);
        // Baseline count, so the check below measures only toasts shown after the tap.
        int shown = ShadowToast.shownToastCount();
        tapCuff(monitor);
        // Eleven seconds with no cuff in range lets the search run out.
        pass(11000);
        assertEquals("未找到血压计", toast());
        // Exactly one toast, even though the measure screen below is still alive.
        assertEquals(1, ShadowToast.shownToastCount() - shown);
    }

    @Test
    public void aStartedSessionCanBeCancelled() {
        Tsb631 cuff = new Tsb631("00:11:22:33:44:66", "TSB6310001");
        cuff.inRange();
        BDKPressureMeasureSingleActivity measure = openMeasure();
        startSession(measure, cuff);
        // The session start sets this flag under the key "1001xyb_isMeasure_".
        assertTrue(PrefsUtil.getBoolean(measure, "1001xyb_isMeasure_", false));
        BDKPressureMeasureMonitorActivity monitor = openMonitor(measure);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.btn_cancel).getVisibility());
        click(monitor, R.id.btn_cancel);
        // Cancelling clears the same flag straight away, and a dialog shows the end text.
        assertFalse(PrefsUtil.getBoolean(measure, "1001xyb_isMeasure_", false));
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已结束本次监护") != null);
    }

    @Test
    public void reopeningTheMonitorDuringASessionKeepsTheStoredVoiceState() {
        Tsb631 cuff = new Tsb631("00:11:22:33:44:66", "TSB6310001");
        cuff.inRange();
        BDKPressureMeasureSingleActivity measure = openMeasure();
        startSession(measure, cuff);
        openMonitor(measure);
        // the voice was turned on for the session
        assertTrue(PrefsUtil.getBoolean(measure, "1001false", false));
    }
}
