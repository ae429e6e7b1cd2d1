/*
 * Calls the pressure module's router entry points under Robolectric the way other modules do, and
 * checks each answer: the signed-in user's id, the three screens the main screen opens with their
 * intent extras, the per-user start date and message count kept in preferences, and which pressure
 * screens count as monitor pages. setUp starts a Backend and signs in as "demo" before each test,
 * and that sign-in is what gives the user id "1001" here; tearDown closes the backend. Navigation
 * results are read through started() in the same order as the calls that caused them.
 */
package com.jalvera.module.pressure;

import android.content.Context;
import android.content.Intent;

import com.jalvera.lib.common.app.ActivityChecker;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.main.router.RouteNavigator;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pressure module's router as the app registers it at its start, called the way the main module and the
 * common library call it.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureRouterTest {
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow application's queue, so each call
     * returns the next activity started since the previous read, or null when none is left.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void everyActionAnswers() {
        // the pressure module asks the main module for the signed-in user
        assertEquals("1001", PressureNavigator.getUserId(app));

        // the main screen opens the pressure screens
        BDKMainActivity main = startMain().get();
        assertTrue(RouteNavigator.navigatePressureMain(main));
        assertEquals(BDKPressueMainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(RouteNavigator.navigatePressureAnalysis(main));
        Intent analysis = started();
        assertEquals(BDKPressureManageActivity.class.getName(), analysis.getComponent().getClassName());
        // The default false makes a missing extra fail the check instead of passing. The same
        // holds for the alarm type below, whose default 0 differs from the expected 21.
        assertTrue(analysis.getBooleanExtra("getAnalysis", false));
        assertTrue(RouteNavigator.navigatePressureAlarm(main, 21));
        Intent alarm = started();
        assertTrue(alarm.getBooleanExtra("getAlarm", false));
        assertEquals(21, alarm.getIntExtra("alarmType", 0));

        RouteNavigator.setPressureStartDate(app, "1001", "2026-12-01");
        // The key is the user id followed by "_xyb_start_date", so each user keeps a separate
        // start date.
        assertEquals("2026-12-01", PrefsUtil.getString(app, "1001_xyb_start_date"));
        assertEquals(0, RouteNavigator.getPressureMsgCount(app, "1001"));
        // Before this write the count reads 0. Writing it straight through PrefsUtil under
        // "key_pressure_msg_count" plus the user id, and reading 3 back, shows the router reads
        // that same key.
        PrefsUtil.putInt(app, "key_pressure_msg_count1001", 3);
        assertEquals(3, RouteNavigator.getPressureMsgCount(app, "1001"));

        // push dialogs stay off a showing measure page
        BDKPressueMainActivity home = Robolectric.setupActivity(BDKPressueMainActivity.class);
        // setupActivity takes each screen through create, start and resume before the check runs
        // on it.
        assertFalse(ActivityChecker.isMonitorPage(home));
        BDKPressureMeasureSingleActivity measure = Robolectric.setupActivity(BDKPressureMeasureSingleActivity.class);
        assertTrue(ActivityChecker.isMonitorPage(measure));
    }
}
