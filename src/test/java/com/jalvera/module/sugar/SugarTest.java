/*
 * Exercises the blood sugar measure screen under Robolectric against scripted XTBA and XTBB
 * Bluetooth meters from the devices package, and checks the before-meal and after-meal data pages.
 * Each test puts meters in range and opens the screen through openMeasure: start the main screen,
 * sign in from the health tab, come back and tap the service. It then calls search, which taps the
 * centre button and advances the main looper's clock so that scanning, connecting and
 * notifications run. state reads the search widget's view type. The tests expect 0 on opening and
 * after a failure or a lost meter, and 4 once a meter is connected and read. setUp grants fine
 * location before any scan, and tearDown destroys the BleManager singleton between tests.
 */
package com.jalvera.module.sugar;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.clj.fastble.BleManager;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.sugar.ui.BDKSugarMeasureActivity;
import com.jalvera.module.sugar.ui.data.BDKSugarDataActivity;
import com.jalvera.module.sugar.widgets.BDKSugarSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import devices.XtbaMeter;
import devices.XtbbMeter;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static com.jalvera.module.main.TestScreens.tapService;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blood sugar: the measure screen from the health tab against the XTBA and XTBB meter stand-ins, and the meal pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarTest {
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // BLE scans on Android need a location permission, so it is granted before any screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // BleManager is a process-wide singleton, so it is destroyed after each test, before the
        // backend closes, so that this test's connections do not reach the next test.
        BleManager.getInstance().destroy();
        backend.close();
    }

    /** The app starts, the user signs in and taps 血糖 on the health tab. */
    private static BDKSugarMeasureActivity openMeasure() {
        ActivityController<BDKMainActivity> controller = startMain();
        BDKMainActivity main = controller.get();
        // Unlike the pressure tests, setUp signs no one in here, so tapping the health tab's
        // message area leads first to the login screen.
        main.findViewById(R.id.healthy_message_ly).performClick();
        signIn(next(main, BDKAccountUserLoginActivity.class), "demo", "123456");
        // comeBack resumes the main screen through its controller after the login, before the
        // service is tapped.
        comeBack(controller);
        tapService(main, 3, "血糖");
        return next(main, BDKSugarMeasureActivity.class);
    }

    /** Taps the search button, then lets the given time pass. */
    private static void search(BDKSugarMeasureActivity measure, long millis) {
        measure.findViewById(R.id.img_center).performClick();
        // idleFor moves the looper clock forward and runs all delayed work that falls due within
        // that time. The tests pass 3000 ms when a meter is in range and 9000 ms for searches
        // expected to find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int state(BDKSugarMeasureActivity measure) {
        return ((BDKSugarSearch) measure.findViewById(R.id.sugar_measure_search)).getViewType();
    }

    @Test
    public void xtbaMeterSyncsItsRecordAfterTheClockIsSet() {
        // The second argument is the stored reading in mg/dL. A value of 0, as in
        // metersWithNoRecordsSaySo, means the meter holds no record.
        XtbaMeter meter = new XtbaMeter("XTBA-0001", 100);
        meter.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        assertEquals(0, state(measure));

        search(measure, 3000);
        // The meter's clock is in seconds, so the current time in ms is divided by 1000. A gap
        // under 60 s shows the app wrote the phone's time to the meter during the sync.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - meter.clock) < 60);
        assertEquals("已连接XTBA-0001", text(measure, R.id.sugar_measure_status));
        assertEquals(4, state(measure));
        // 100 mg/dL / 18 = 5.56, rounded to one decimal
        assertEquals("5.6 mmol/L", text(measure, R.id.sugar_measure_value));
        assertEquals(View.VISIBLE, measure.findViewById(R.id.img_flag).getVisibility());
    }

    @Test
    public void xtbbMeterSendsItsResultOnTheAfterMealRuler() {
        XtbbMeter meter = new XtbbMeter("XTBB-0002", 110);
        meter.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        // The after-meal ruler is selected before the search, so the result is drawn on that
        // ruler, as the drawable's resource id checks below.
        measure.findViewById(R.id.sugar_measure_after).performClick();

        search(measure, 3000);
        assertEquals("已连接XTBB-0002", text(measure, R.id.sugar_measure_status));
        assertEquals(4, state(measure));
        // 110 mg/dL / 18 = 6.11
        assertEquals("6.1 mmol/L", text(measure, R.id.sugar_measure_value));
        ImageView ruler = measure.findViewById(R.id.img_ruler);
        // getCreatedFromResId reports which resource the ruler's drawable was loaded from.
        assertEquals(R.mipmap.bdk_sugar_progress_after, shadowOf(ruler.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, measure.findViewById(R.id.img_flag).getVisibility());
    }

    @Test
    public void mealPagesShowTheUsersRecords() {
        BDKSugarMeasureActivity measure = openMeasure();
        measure.findViewById(R.id.right_text).performClick();
        // The data screen opens on its first tab, the before-meal page for user 1001.
        BDKSugarDataActivity data = next(measure, BDKSugarDataActivity.class);
        TitleView title = data.findViewById(R.id.titleView);
        assertEquals("餐前血糖", title.getTitle());
        assertEquals("http://www.health-data.example:8133/webs/bloodsugar/webview?action=querybsbeforemeal&userid=1001",
                shadowOf((WebView) data.findViewById(R.id.wv)).getLastLoadedUrl());

        ((ViewGroup) data.findViewById(R.id.layout_tab_container)).getChildAt(1).performClick();
        // The tab click's work is posted to the main looper, so idling lets the new title and URL
        // apply before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("餐后血糖", title.getTitle());
        assertEquals("http://www.health-data.example:8133/webs/bloodsugar/webview?action=querybsaftermeal&userid=1001",
                shadowOf((WebView) data.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void metersWithNoRecordsSaySo() {
        XtbaMeter xtba = new XtbaMeter("XTBA-0001", 0);
        xtba.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        search(measure, 3000);
        assertEquals("血糖仪中没有测量记录", toast());
        // With no record, the value field stays empty rather than showing 0.
        assertEquals("", text(measure, R.id.sugar_measure_value));

        xtba.outOfRange();
        // Idling after the meter leaves range lets the app handle the disconnection before a
        // second meter appears.
        shadowOf(Looper.getMainLooper()).idle();
        new XtbbMeter("XTBB-0002", 0).inRange();
        // The same text was already shown in a toast, so counting toasts proves the second meter
        // raised a new one rather than the check reading the earlier toast.
        int toasts = ShadowToast.shownToastCount();
        search(measure, 3000);
        assertEquals("已连接XTBB-0002", text(measure, R.id.sugar_measure_status));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("血糖仪中没有测量记录", toast());
        assertEquals("", text(measure, R.id.sugar_measure_value));
    }

    @Test
    public void aMeterOfAnotherKindIsNotSynced() {
        // after an XTBA meter has synced, one of another kind is found
        XtbaMeter xtba = new XtbaMeter("XTBA-0001", 100);
        xtba.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        search(measure, 3000);
        xtba.outOfRange();
        shadowOf(Looper.getMainLooper()).idle();
        // This meter is built like an XTBA meter but named XTBC, so only its name differs from one
        // the app syncs.
        XtbaMeter meter = new XtbaMeter("XTBC-0003", 100);
        meter.inRange();
        search(measure, 3000);
        assertEquals("连接血糖仪失败", toast());
        // The failure returns the widget to 0, and a clock still at 0 shows the app never set this
        // meter's time.
        assertEquals(0, state(measure));
        assertEquals(0, meter.clock);
    }

    @Test
    public void aMeterThatRefusesNotificationsIsAConnectFailure() {
        // named like an XTBA meter but offering the XTBB service, so the notify subscription fails
        new XtbbMeter("XTBA-0004", 100).inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        search(measure, 3000);
        assertEquals("连接血糖仪失败", toast());
        assertEquals(0, state(measure));
    }

    @Test
    public void lowBatteryIsReported() {
        XtbaMeter meter = new XtbaMeter("XTBA-0001", 100);
        meter.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        search(measure, 3000);
        // The low-battery report comes after a successful connection, and idling delivers it.
        meter.lowBattery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("血糖仪电量不足，请更换电池", toast());
    }

    @Test
    public void afterTwoSearchesFindNothingTheLastMeterIsConnectedByItsAddress() {
        XtbaMeter meter = new XtbaMeter("XTBA-0001", 100);
        meter.inRange();
        BDKSugarMeasureActivity measure = openMeasure();
        search(measure, 3000);
        meter.outOfRange();
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the connected meter returns the widget to state 0.
        assertEquals(0, state(measure));

        search(measure, 9000);
        // The first empty search shows the not-found toast, and after the second one the widget is
        // still at 0.
        assertEquals("没有找到血糖仪", toast());
        search(measure, 9000);
        assertEquals(0, state(measure));

        meter.inRange();
        measure.findViewById(R.id.img_center).performClick();
        // no scan: the saved address is connected at once
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // No scan is active right after the tap, which shows the saved address of the last meter
        // is connected directly.
        assertTrue(shadowOf(manager.getAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // After 3000 ms the direct connection has synced and the widget shows a result.
        assertEquals(4, state(measure));
    }
}
