/*
 * Tests BluetoothService end to end with simulated devices, with no screen in between except in
 * the last test. measure binds the service, gives it a device, a scan record and a Reports
 * collector, connects, and waits for a connection and a first positive heart rate. The device name
 * decides which controller runs: TXBA devices report with code 1 and TXBC devices with code 2.
 * record then writes a WAV through the service and checks its header and length, and assertHeard
 * checks that the samples follow the square wave given to the device. waitFor advances both the
 * main looper and real time, because the devices send in real time.
 */
package com.jalvera.module.fetal;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.jalvera.module.fetal.bluetooth.controller.BluetoothService;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import devices.TxbDoppler;
import devices.TxbcMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The measuring path below the screens: BluetoothService picks the controller by the device's name,
 * connects to the stand-in device, and turns its frames into heart rates and a WAV recording.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TxbDoppler.Socket.class)
public class FetalDeviceTest {

    /** The readings and events a controller reports, as the measuring screens get them. */
    static class Reports implements FHRUtils.DataCallback {
        /**
         * Event labels in arrival order; the tests wait on these labels, not on the callback
         * names.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Heart rates in arrival order; last() reads the newest.
         */
        final List<Integer> rates = new ArrayList<>();
        /**
         * Power per reading, taken from a different field depending on the report code.
         */
        final List<Integer> powers = new ArrayList<>();
        /**
         * Code of the latest reading: 1 or 2, depending on the controller.
         */
        int resCode;

        public void onStart() { events.add("connecting"); }
        /**
         * onPause is the callback logged as "connected", which measure waits for.
         */
        public void onPause() { events.add("connected"); }
        public void onResume() { events.add("socket failed"); }
        public void onError() { events.add("error"); }
        /**
         * onConnected and onDisconnected are logged as the recording start and end that record
         * waits for.
         */
        public void onConnected() { events.add("recording"); }
        public void onDisconnected() { events.add("recorded"); }

        public void onDataReceived(int resCode, FHRUtils.FHRData data) {
            this.resCode = resCode;
            rates.add(data.getFhr());
            // Code 1 takes the raw device power (3 in the doppler test); code 2 takes the power
            // progress (100 for battery 7 of 7).
            powers.add(resCode == 1 ? data.getDevicePower() : data.getPowerProgress());
        }

        int last() {
            // Returns -1 before any reading, so waits for a positive or given rate keep polling.
            return rates.isEmpty() ? -1 : rates.get(rates.size() - 1);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothService service;
    /**
     * Stores the service from the local binder; measure polls until it is set.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothService.LocalBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Lets the main looper's clock run with real time (the device sends in real time) until done
     * holds; fails after 10 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 10 s deadline measured in wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper's clock 20 ms, and the sleep below lets 20 ms of real time pass,
            // so posted tasks and device traffic keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever is still queued once the condition holds; waitFor(() -> true)
        // uses only this step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Reports measure(BluetoothDevice device, byte[] scanRecord) throws InterruptedException {
        // BIND_AUTO_CREATE creates the service; the connection arrives through the looper, hence
        // the wait.
        app.bindService(new Intent(app, BluetoothService.class), connection, Context.BIND_AUTO_CREATE);
        waitFor(() -> service != null);
        Reports reports = new Reports();
        // Must precede connect: init gives the service the device, scan record and callback that
        // connect uses.
        service.init(device, scanRecord, reports);
        service.connect();
        // Returns only after a connection and a first positive rate, so every test starts from a
        // live stream.
        waitFor(() -> reports.events.contains("connected") && reports.last() > 0);
        return reports;
    }

    @After
    public void unbind() throws InterruptedException {
        if (service != null) {
            app.unbindService(connection);
            // Runs the looper once so the unbind is processed before the next test.
            waitFor(() -> true);
        }
    }

    /** Records 2 s of the device's sound through the service; returns the WAV's samples after checking its header. */
    private byte[] record(Reports reports) throws Exception {
        File folder = app.getExternalFilesDir(null);
        // The file is written as session.wav in the given folder, as the read below expects.
        service.startRecording(folder, "session");
        waitFor(() -> reports.events.contains("recording"));
        Thread.sleep(2000);
        service.stopRecording();
        waitFor(() -> reports.events.contains("recorded"));
        // A WAV header is 44 bytes: RIFF at 0, WAVEfmt at 8, data at 36, and the data length at
        // 40.
        try (RandomAccessFile wav = new RandomAccessFile(new File(folder, "session.wav"), "r")) {
            byte[] header = new byte[44];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals("WAVEfmt ", new String(header, 8, 8));
            assertEquals("data", new String(header, 36, 4));
            // Little-endian 32-bit length: for 8000 samples the bytes 40–43 read 0x40, 0x1F, 0, 0,
            // giving 0x1F40 = 8000.
            int length = (header[40] & 0xFF) | (header[41] & 0xFF) << 8 | (header[42] & 0xFF) << 16 | header[43] << 24;
            // The length must cover exactly the rest of the file, so the header is finalised when
            // recording stops.
            assertEquals(wav.length() - 44, length);
            byte[] samples = new byte[length];
            wav.readFully(samples);
            return samples;
        }
    }

    /** The recording is the device's sound: each 200-sample frame decodes to the square wave it was given, near enough. */
    private static void assertHeard(byte[] samples) {
        // 2 s at 4000 Hz would be 8000 samples; the test requires over 6000, allowing for start
        // and stop timing, in whole 200-sample frames.
        assertTrue("about 2 s at 4000 Hz: " + samples.length, samples.length > 6000 && samples.length % 200 == 0);
        int high = 0;
        int low = 0;
        // Skips the first 100 samples.
        for (int i = 100; i < samples.length; i++) {
            int s = samples[i] & 0xFF;
            // In each 40-sample period, positions 5–14 lie in the high half and 25–34 in the low
            // half, away from the edges where decoding may blur the wave.
            if (i % 40 >= 5 && i % 40 < 15) high += s > 160 ? 1 : 0;
            if (i % 40 >= 25 && i % 40 < 35) low += s < 96 ? 1 : 0;
        }
        // Each period has 10 checked positions per half, about a quarter of all samples; requiring
        // over a fifth allows about 20% misses.
        assertTrue("high half-waves " + high, high > samples.length / 5);
        assertTrue("low half-waves " + low, low > samples.length / 5);
    }

    /** A 100 Hz square wave, 8-bit at 4000 Hz: 20 samples at 200, 20 at 56. */
    private static byte[] squareWave() {
        byte[] pcm = new byte[4000];
        // Period of 40 samples at 4000 Hz is 100 Hz; 200 and 56 are stored as signed bytes and
        // read back unsigned with & 0xFF.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i % 40 < 20 ? 200 : 56);
        return pcm;
    }

    @Test
    public void txbaNameMeasuresThroughTheClassicDoppler() throws Exception {
        TxbDoppler doppler = new TxbDoppler("TXBA-0001", "00:11:22:33:44:01");
        // beat sets the reported rate and power; sound sets the audio the device streams.
        doppler.beat(150, 3).sound(squareWave());
        Reports reports = measure(doppler.device, null);

        // The TXBA name selects the controller that reports with code 1.
        assertEquals("LuckComeController reports with code 1", 1, reports.resCode);
        waitFor(() -> reports.last() == 150);
        // With code 1 the power is reported as given to beat.
        assertEquals(3, (int) reports.powers.get(reports.powers.size() - 1));
        assertHeard(record(reports));

        // A change on the device mid-session must reach the callback without reconnecting.
        doppler.beat(132, 2);
        waitFor(() -> reports.last() == 132);
    }

    @Test
    public void txbcNameMeasuresThroughTheBleMonitor() throws Exception {
        TxbcMonitor monitor = new TxbcMonitor("TXBC-0001", "00:11:22:33:44:02");
        monitor.beat(150, 7).sound(squareWave());
        // The BLE monitor is given a scan record, while the other TXBC test passes null.
        Reports reports = measure(monitor.device, new byte[]{2, 1, 0x06});

        assertEquals("JumperController reports with code 2", 2, reports.resCode);
        waitFor(() -> reports.last() == 150);
        assertEquals("battery 7 of 7", 100, (int) reports.powers.get(reports.powers.size() - 1));
        assertHeard(record(reports));
    }

    @Test
    public void resultWithBadChecksumIsNotTaken() throws Exception {
        TxbcMonitor monitor = new TxbcMonitor("TXBC-0002", "00:11:22:33:44:03");
        Reports reports = measure(monitor.device, null);
        // Without a call to beat, the monitor reports 140.
        waitFor(() -> reports.last() == 140);

        // With bad checksums the rate 200 must never be accepted; the readings instead fall to 0.
        monitor.beat(200, 7).badChecksum(true);
        int from = reports.rates.size();
        // Waits for more than 8 new readings so rejection is seen across many frames, not one.
        waitFor(() -> reports.rates.size() > from + 8 && reports.last() == 0);
        assertFalse(reports.rates.subList(from, reports.rates.size()).contains(200));

        // With checksums correct again the same rate 200 is accepted.
        monitor.badChecksum(false);
        waitFor(() -> reports.last() == 200);
    }

    @Test
    public void screenClosedBeforeTheServiceConnectsDoesNotCrash() throws Exception {
        TxbcMonitor monitor = new TxbcMonitor("TXBC-0003", "00:11:22:33:44:04");
        // The monitoring screen takes its device from the intent_key_device extra.
        Intent intent = new Intent(app, BDKFetalCareMeasureCareActivity.class).putExtra("intent_key_device", monitor.device);
        // the monitoring screen binds the service as it opens and unbinds it as it closes, before the connection is delivered
        Robolectric.buildActivity(BDKFetalCareMeasureCareActivity.class, intent).create().destroy();
        // Runs the looper so any late connection or callback is delivered after destroy; the test
        // passes if nothing throws.
        waitFor(() -> true);
    }
}
