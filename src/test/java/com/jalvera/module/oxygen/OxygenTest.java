/*
 * Drives the blood oxygen screens end to end under Robolectric. Each test opens the measuring
 * activity, lets a simulated oximeter come into range and report readings, and advances the main
 * looper's clock with pass, so scan timeouts, the 30 s countdown and zero-reading timers fire on
 * demand. Every call of search expects a Bluetooth enable request after the tap on the search area
 * and answers it. The tests read state from the search widget's view type and expect 0 for idle, 2
 * for scanning, 3 for measuring and 4 for finished. setUp gives each test a fresh backend, and
 * tearDown closes it and resets the static debug switch.
 */
package com.jalvera.module.oxygen;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.jalvera.lib.common.AppConfig;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.oxygen.ui.BDKOxygenMeasureActivity;
import com.jalvera.module.oxygen.ui.data.BDKOxygenDataActivity;
import com.jalvera.module.oxygen.ui.data.chart.BDKOxygenDataChartActivity;
import com.jalvera.module.oxygen.ui.data.chart.BDKOxygenDataChartBigActivity;
import com.jalvera.module.oxygen.widgets.BDKOxygenSearch;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;
import devices.Oximeter;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.layout;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static com.jalvera.module.main.TestScreens.tapService;
import static com.jalvera.module.main.TestScreens.string;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood oxygen module from the health tab, with the stand-in oximeter (devices.Oximeter) and the backend stand-in.
 * The phone supports Bluetooth LE, its Bluetooth is off until the user allows it, and location is allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class OxygenTest {
    /**
     * Every test uses the same address; in the address test a reconnect by this address is what
     * lets the third search succeed after the device stops advertising.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Uploads and history queries from the screens go here; it is started before each test and
     * closed after it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Bluetooth LE support and fine location are granted up front, so the tests that need a
        // denied permission or a refused request set that up themselves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // isDebug is static, so it is reset here even when a test fails before reaching its own
        // end.
        AppConfig.isDebug = false;
        backend.close();
    }

    @Test
    public void measuresFromTheHealthTabUploadsTheAveragesAndShowsThemInHistoryAndCharts() {
        ActivityController<BDKMainActivity> main = startMain();
        signIn("demo");
        comeBack(main);
        tapService(main.get(), 2, "血氧");
        // next asserts that the main screen started the measuring activity and returns that
        // instance.
        BDKOxygenMeasureActivity measure = next(main.get(), BDKOxygenMeasureActivity.class);

        Oximeter.inRange("XBB-BLE", MAC, "XBBA123456").measure(97, 72, 2.5f);
        search(measure, true);
        pass(2000);
        // The status shows the serial with its digits padded to eight: XBBA123456 becomes
        // XBBA00123456, and XBBC42 in the address test becomes XBBC00000042.
        assertEquals("已连接XBBA00123456", text(measure, R.id.oxygen_measure_status));
        assertEquals(3, state(measure));
        assertEquals("97", text(measure, R.id.oxygen_search_oxygen_tv));
        assertEquals(View.VISIBLE, measure.findViewById(R.id.oxygen_measure_chart).getVisibility());
        // After two seconds of readings the live chart already holds more than 50 points.
        assertTrue(((LineDataSet) ((LineChart) measure.findViewById(R.id.oxygen_measure_chart)).getData().getDataSetByIndex(0)).values.size() > 50);

        // the 30 s countdown ends: the averages are shown and can be submitted
        pass(31000);
        // 31 s later the countdown is over and state 4 shows the averages; every reading was the
        // same, so the averages equal it: 97, 72 and 2.5.
        assertEquals(4, state(measure));
        assertEquals("97", text(measure, R.id.oxygen_search_oxygen_tv));
        assertEquals("72", text(measure, R.id.oxygen_search_pulse_tv));
        assertEquals("2.5", text(measure, R.id.oxygen_search_pi_tv));
        measure.findViewById(R.id.oxygen_measure_submit).performClick();
        // The upload is asynchronous, so the test polls for the success toast; once the upload
        // succeeds the widget is back at idle (0).
        waitFor(() -> string(R.string.tip_bo_measure_submit_success).equals(toast()));
        assertEquals(0, state(measure));

        // history: this month with its one reading, then its charts
        measure.findViewById(R.id.oxygen_measure_watch).performClick();
        // The watch button opens the history list for the signed-in user.
        BDKOxygenDataActivity data = next(measure, BDKOxygenDataActivity.class);
        final RecyclerView list = data.findViewById(R.id.oxygen_data_lrv);
        // The list is laid out before its rows are read; row 1 is expected to be the current
        // month, since the reading was just taken.
        waitFor(() -> layout(list).getChildCount() > 1);
        // Month and day come from the clock at run time, because the reading was stamped when it
        // was taken.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals(month, text(list.getChildAt(1), R.id.item_oxygen_data_month));
        list.getChildAt(1).performClick();
        BDKOxygenDataChartActivity chart = next(data, BDKOxygenDataChartActivity.class);
        assertEquals(month + "血氧数据", text(chart, R.id.oxygen_data_second_title));
        final LineChart pulseOxygen = chart.findViewById(R.id.oxygen_data_chart1);
        // Chart 1 holds two sets, pulse at index 0 and SpO2 at index 1, and chart 2 holds PI; a
        // point's x is the day of the month, so a reading on the 9th gives "9:72.0".
        waitFor(() -> pulseOxygen.getData().getDataSetCount() == 2);
        int day = Integer.parseInt(new SimpleDateFormat("d").format(new Date()));
        assertEquals(day + ":72.0", point(pulseOxygen.getData(), 0));
        assertEquals(day + ":97.0", point(pulseOxygen.getData(), 1));
        assertEquals(day + ":2.5", point(((LineChart) chart.findViewById(R.id.oxygen_data_chart2)).getData(), 0));

        // the big chart: landscape, pulse and SpO2 at the reading's time
        pulseOxygen.performClick();
        BDKOxygenDataChartBigActivity big = next(chart, BDKOxygenDataChartBigActivity.class);
        LineData bigData = ((LineChart) big.findViewById(R.id.oxygen_data_big_chart)).getData();
        // The big chart repeats the two sets of chart 1, and its first value is the reading's
        // pulse.
        assertEquals(2, bigData.getDataSetCount());
        assertEquals("脉率", ((LineDataSet) bigData.getDataSetByIndex(0)).label);
        assertEquals(72f, ((LineDataSet) bigData.getDataSetByIndex(0)).values.get(0).getY(), 0);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, big.getRequestedOrientation());
    }

    @Test
    public void fiveSecondsOfSpO2ZeroResetTheMeasurementAShorterGapDoesNot() {
        BDKOxygenMeasureActivity measure = Robolectric.setupActivity(BDKOxygenMeasureActivity.class);
        Oximeter oximeter = Oximeter.inRange("BleModule", MAC, "XBBB1");
        oximeter.measure(96, 80, 1.2f);
        search(measure, true);
        // Four seconds of good readings put the widget into measuring before the zeros arrive.
        pass(4000);
        oximeter.measure(0, 0, 0);
        // Two seconds of SpO2 0 only blank the value to "--", and the measurement keeps going.
        pass(2000);
        assertEquals(3, state(measure));
        assertEquals("--", text(measure, R.id.oxygen_search_oxygen_tv));
        // Six more seconds of good readings, so the zero timer starts again from the next zero.
        oximeter.measure(96, 80, 1.2f);
        pass(6000);
        oximeter.measure(0, 0, 0);
        // After 4 s of zeros the state is still 3; 2.5 s more makes 6.5 s, past five seconds, so
        // the measurement is dropped with the error toast, idle state and the unconnected status.
        pass(4000);
        assertEquals(3, state(measure));
        pass(2500);
        assertEquals(string(R.string.tip_bo_measure_error), toast());
        assertEquals(0, state(measure));
        assertEquals(string(R.string.bo_measure_unconnected), text(measure, R.id.oxygen_measure_status));
    }

    @Test
    public void noOximeterFoundTwiceThenTheLastOneIsConnectedByItsAddress() {
        BDKOxygenMeasureActivity measure = Robolectric.setupActivity(BDKOxygenMeasureActivity.class);
        Oximeter oximeter = Oximeter.inRange("XBB", MAC, "XBBC42");
        search(measure, true);
        pass(2000);
        assertEquals("已连接XBBC00000042", text(measure, R.id.oxygen_measure_status));
        // Leaving the screen through the title bar's back button ends this first connection, whose
        // address the later search falls back on.
        measure.findViewById(com.jalvera.lib.common.R.id.left_imgBtn).performClick();

        // it no longer shows in scans: the scan gives up after 8 s, twice
        oximeter.advertise(false);
        measure = Robolectric.setupActivity(BDKOxygenMeasureActivity.class);
        for (int i = 0; i < 2; i++) {
            search(measure, true);
            // One second in, the scan is running (state 2); 8 s later it has given up with the
            // no-device toast, and the widget is idle again.
            pass(1000);
            assertEquals(2, state(measure));
            pass(8000);
            assertEquals(string(R.string.tip_bo_measure_no_device), toast());
            assertEquals(0, state(measure));
        }
        // the third search connects to the address it connected to last
        search(measure, true);
        // The device still does not advertise, so this connection can only come from the stored
        // address.
        pass(2000);
        assertEquals("已连接XBBC00000042", text(measure, R.id.oxygen_measure_status));
    }

    @Test
    public void bluetoothOrLocationOffStartsNoSearch() {
        BDKOxygenMeasureActivity measure = Robolectric.setupActivity(BDKOxygenMeasureActivity.class);
        Oximeter.inRange("XBB", MAC, "XBBA1");
        // When Bluetooth is refused, nothing follows: two seconds later there is no scan and no
        // toast.
        search(measure, false);
        pass(2000);
        assertEquals(0, state(measure));
        assertNull(toast());

        // location not yet allowed: Bluetooth is turned off while the permission is asked
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search(measure, true);
        // Bluetooth was allowed inside search and is switched off here, before the permission
        // answer, so the check made after the grant finds it off.
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the activity's callback directly, with request code 12
        // and a granted result.
        measure.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        pass(100);
        assertEquals(string(R.string.tip_bo_measure_open_ble), toast());
        assertEquals(0, state(measure));

        // location off: the user is sent to its settings, and the search starts once it is on
        LocationManager location = (LocationManager) measure.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        search(measure, true);
        // Because location is off, after Bluetooth is allowed a dialog appears, and its title is
        // checked.
        assertEquals(string(R.string.dialog_gps_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.jalvera.lib.common.R.id.txt_title));
        ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        Intent settings = shadowOf(measure).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setLocationEnabled(true);
        // The settings screen answers RESULT_CANCELED, yet location is now on, so a second later
        // the scan is running (state 2).
        shadowOf(measure).receiveResult(settings, Activity.RESULT_CANCELED, null);
        pass(1000);
        assertEquals(2, state(measure));
    }

    @Test
    public void averagesLeaveOutZerosAndAnUploadTheBackendRefusesKeepsThem() {
        // the debug switch sends the fixed test user id, which the backend does not know
        AppConfig.isDebug = true;
        BDKOxygenMeasureActivity measure = Robolectric.setupActivity(BDKOxygenMeasureActivity.class);
        Oximeter oximeter = Oximeter.inRange("XBB", MAC, "XBBA1");
        oximeter.measure(98, 65, 3f);
        search(measure, true);
        pass(2000);
        // Submitting while the countdown still runs only shows the not-finished tip.
        measure.findViewById(R.id.oxygen_measure_submit).performClick();
        assertEquals(string(R.string.tip_measure_submit_no_finish), toast());
        // a short gap of zeros is left out of the averages
        pass(3000);
        oximeter.measure(0, 0, 0);
        // These two seconds of zeros stay under the reset limit; with them left out, the averages
        // remain 98, 65 and 3.0 and are not pulled down.
        pass(2000);
        oximeter.measure(98, 65, 3f);
        // Another 31 s ends the countdown.
        pass(31000);
        assertEquals("65", text(measure, R.id.oxygen_search_pulse_tv));
        assertEquals("3.0", text(measure, R.id.oxygen_search_pi_tv));
        measure.findViewById(R.id.oxygen_measure_submit).performClick();
        // The backend refuses the unknown user id, so the fail toast shows while state 4 and the
        // shown averages stay for another try.
        waitFor(() -> string(R.string.tip_bo_measure_submit_fail).equals(toast()));
        assertEquals(4, state(measure));
        assertEquals("98", text(measure, R.id.oxygen_search_oxygen_tv));
    }

    @Test
    public void aMonthWithNoReadingsShowsAnEmptyListAndEmptyChartsAndAPullLoadsNewReadings() throws Exception {
        // This user starts with no readings, so the empty view shows once the first load ends.
        signIn("noaddr");
        BDKOxygenDataActivity data = Robolectric.setupActivity(BDKOxygenDataActivity.class);
        waitFor(() -> data.findViewById(R.id.oxygen_data_nothing).getVisibility() == View.VISIBLE);

        // a reading arrives from elsewhere: pulling the list down loads it
        HttpURLConnection upload = (HttpURLConnection) new URL("http://upload.example:8133/webs/app_jk/oximeter/sj_up.jsp").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write("userid=1002&oxygen=95&pulse=70&pi=1.5&measure_time=2026-02-10+08:00:00".getBytes("UTF-8"));
        assertEquals(200, upload.getResponseCode());
        RecyclerView list = layout(data.findViewById(R.id.oxygen_data_lrv));
        long t = SystemClock.uptimeMillis();
        // A down, a move 800 px lower and an up make a pull-down gesture that reloads the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 900, 0));
        waitFor(() -> layout(list).getChildCount() > 1);
        assertEquals("2026-02", text(list.getChildAt(1), R.id.item_oxygen_data_month));
        assertEquals(View.GONE, data.findViewById(R.id.oxygen_data_nothing).getVisibility());

        // the month after it has none
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BDKOxygenDataChartActivity.class).putExtra("oxygen_data_month", "2026-03");
        // The chart screen is opened for a month with no readings by passing that month in its
        // intent extra.
        BDKOxygenDataChartActivity chart = Robolectric.buildActivity(BDKOxygenDataChartActivity.class, intent).setup().get();
        // Waits until OkGo has no calls running, so the empty result has been applied before the
        // charts are read.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        LineChart pulseOxygen = chart.findViewById(R.id.oxygen_data_chart1);
        assertEquals(0, pulseOxygen.getData().getDataSetCount());
        assertEquals(0, ((LineChart) chart.findViewById(R.id.oxygen_data_chart2)).getData().getDataSetCount());
        // Even with no data, the x axis of chart 1 reaches 31 days, and the empty month brings no
        // toast.
        assertEquals(31f, pulseOxygen.getXAxis().getAxisMaximum(), 0);
        assertNull(toast());
    }

    /** Taps the search button; the phone asks to turn Bluetooth on and the user allows or refuses it. */
    private static void search(Activity measure, boolean allow) {
        // The tap must start ACTION_REQUEST_ENABLE for a result; when allowing, the adapter is
        // enabled before the answer, as the system would turn Bluetooth on.
        measure.findViewById(R.id.oxygen_search_rl).performClick();
        Intent request = shadowOf(measure).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        if (allow) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
        // Returning the result runs the activity's result handling with RESULT_OK or
        // RESULT_CANCELED.
        shadowOf(measure).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /**
     * The search widget's view type is the number the tests compare against 0, 2, 3 and 4.
     */
    private static int state(Activity measure) {
        return ((BDKOxygenSearch) measure.findViewById(R.id.oxygen_measure_search)).getViewType();
    }

    /**
     * Asserts that the set holds exactly one point and returns it as "x:y" with x cast to int, so
     * a point (9, 97) gives "9:97.0".
     */
    private static String point(LineData data, int set) {
        LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(set);
        assertEquals(1, dataSet.values.size());
        return (int) dataSet.values.get(0).getX() + ":" + dataSet.values.get(0).getY();
    }

    /**
     * Idles the main looper for the given span, advancing Robolectric's clock so that delayed
     * messages due in it run; every wait in these tests goes through here.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
