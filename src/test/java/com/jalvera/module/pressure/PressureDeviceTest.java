/*
 * Exercises BloodPressureController directly with simulated cuffs. setUp makes the phone's
 * Bluetooth available and installs a proxy listener that records each callback's name in events
 * and its first argument, or null, at the same index in results. The tests connect, wait with
 * pass, send commands and read the newest entry. tearDown releases the controller and clears its
 * singleton, so the next test gets a new instance.
 */
package com.jalvera.module.pressure;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.pressure.control.BloodPressureController;
import com.jalvera.module.pressure.control.PressureMeasureListener;
import com.jalvera.module.pressure.data.BDKPressureData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.PressureCuff;
import devices.Tsb631;

import static com.jalvera.module.pressure.PressureMeasureTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Both cuffs through BloodPressureController, as the measuring screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class PressureDeviceTest {
    private final List<String> events = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private BloodPressureController controller;

    @Before
    public void setUp() {
        PressureCuff.phoneBluetooth(true);
        controller = BloodPressureController.getInstance();
        controller.setListener((PressureMeasureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PressureMeasureListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    // A callback without arguments adds null, so the two lists stay the same
                    // length; returning null answers the listener's void methods.
                    results.add(args == null ? null : args[0]);
                    return null;
                }));
    }

    @After
    public void tearDown() {
        controller.release();
        controller.clearInstance();
    }

    /**
     * Throws if no callback has been recorded yet.
     */
    private Object last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void tsb631MeasuresOnce() {
        Tsb631 monitor = new Tsb631("00:11:22:33:44:66", "TSB6310001");
        monitor.inRange();
        monitor.measures(131, 86, 77);
        controller.connect();
        // Three seconds are given for the connection before any command.
        pass(3000);
        controller.startMeasure();
        // The reading arrives MEASURE_MILLIS after the start, with a second of margin; its
        // timestamp must match the current time to the minute.
        pass(1000 + Tsb631.MEASURE_MILLIS);
        BDKPressureData data = (BDKPressureData) last();
        assertEquals(Arrays.asList(131f, 86f, 77f), Arrays.asList(data.getSystolic(), data.getDiastolic(), data.getPulseRate()));
        assertEquals(DateUtil.formatDateTimeMinute(System.currentTimeMillis()), DateUtil.formatDateTimeMinute(data.getCalendar().getTimeInMillis()));
    }

    @Test
    public void tsb631BatteryAgainstTheChosenDuration() {
        Tsb631 monitor = new Tsb631("00:11:22:33:44:77", "TSB6310002");
        monitor.inRange();
        // The voltage is set before connecting, so the cuff reports it with the connection.
        monitor.volts = 4.0f;
        controller.connect();
        pass(3000);
        // 24 hours every 60 minutes needs 4.8 %: 4.0 V (0 %) is too low
        controller.configureMeasurer("18", "3C", false);
        pass(500);
        assertEquals("onEnergyTooLow", events.get(events.size() - 1));
        // Disconnecting and reconnecting makes the controller read the new voltage of 4.1 V.
        controller.disconnect();
        pass(500);

        monitor.volts = 4.1f;
        controller.connect();
        pass(3000);
        // 4.1 V (5 %) is just enough, with less than 10 % to spare: the user is asked, and may go on
        controller.configureMeasurer("18", "3C", false);
        pass(500);
        assertEquals("onLowEnergy", events.get(events.size() - 1));
        // Sending the same settings with true goes on despite the low-battery warning.
        controller.configureMeasurer("18", "3C", true);
        pass(500);
        assertEquals("onMonitorStarted", events.get(events.size() - 1));
    }

    @Test
    public void afterTwoFailedScansTheSavedAddressIsTried() {
        Tsb631 monitor = new Tsb631("00:11:22:33:44:88", "TSB6310003");
        monitor.inRange();
        controller.connect();
        pass(3000);
        controller.disconnect();
        pass(500);
        monitor.stopAdvertising();
        // The first connection's events are cleared, so only the failed scans are counted.
        events.clear();
        for (int i = 0; i < 2; i++) {
            controller.connect();
            // 11 s lets each scan time out and report onDeviceNotFound.
            pass(11000);
        }
        assertEquals(2, events.stream().filter("onDeviceNotFound"::equals).count());
        // The third attempt is expected to connect through the saved address, since the cuff no
        // longer advertises.
        controller.connect();
        pass(3000);
        assertTrue(events.toString(), events.contains("onConnected"));
    }
}
