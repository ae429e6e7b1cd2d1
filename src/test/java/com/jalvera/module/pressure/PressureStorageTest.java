package com.jalvera.module.pressure;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.pressure.data.BDKPressureMonitorData;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.database.BloodPressureRepository;
import com.jalvera.module.pressure.database.PressureDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local stores of single readings and of monitoring sessions. */
@RunWith(RobolectricTestRunner.class)
public class PressureStorageTest {
    private static final long DAY = 86400000L;
    private final BloodPressureRepository singles = new BloodPressureRepository(RuntimeEnvironment.getApplication());

    private void single(String user, long stamp, int systole, int diastole, int pulse) {
        BDKPressureSingleData data = new BDKPressureSingleData();
        data.setUserID(user);
        data.setTime(DateUtil.formatDateTime(stamp));
        data.setStamp(stamp);
        data.setSystole(systole);
        data.setDiastole(diastole);
        data.setPulse(pulse);
        assertTrue(singles.insert(data) > 0);
    }

    private static List<Integer> systoles(List<BDKPressureSingleData> list) {
        List<Integer> values = new ArrayList<>();
        for (BDKPressureSingleData data : list) values.add(data.getSystole());
        return values;
    }

    @Test
    public void aStoredReadingIsFoundAgainByItsTimeAndValues() {
        long now = System.currentTimeMillis();
        single("1001", now, 125, 82, 70);
        String time = DateUtil.formatDateTime(now);
        assertTrue(singles.exists("1001", time, 125, 82, 70));
        assertFalse(singles.exists("1001", time, 125, 82, 71));
        assertFalse(singles.exists("1002", time, 125, 82, 70));
        assertEquals(1, singles.queryByUser("1001").size());
    }

    @Test
    public void aMonthHoldsItsNormalReadingsUpTo135Over85() {
        long start = System.currentTimeMillis() - 30 * DAY;
        single("1001", start + DAY, 120, 80, 70);
        single("1001", start + 2 * DAY, 150, 95, 80);
        single("1001", start + 3 * DAY, 135, 85, 75);
        single("1001", start + 4 * DAY, 130, 90, 72);
        single("1001", start - DAY, 110, 70, 65);
        single("1002", start + 5 * DAY, 118, 78, 66);
        long end = start + 30 * DAY;
        assertEquals(List.of(120, 150, 135, 130), systoles(singles.queryByRange("1001", start, end, 1000, 1000)));
        assertEquals(List.of(120, 135), systoles(singles.queryByRange("1001", start, end, 135, 85)));
    }

    @Test
    public void monitoringSessionsAreKeptByGroup() {
        PressureDataStore store = new PressureDataStore(RuntimeEnvironment.getApplication());
        assertEquals(0, store.queryLatestGroupId("1001"));
        int[][] rows = {{1, 120, 80}, {1, 140, 88}, {2, 130, 84}, {2, 135, 85}, {2, 150, 99}};
        for (int[] row : rows) {
            BDKPressureMonitorData data = new BDKPressureMonitorData();
            data.setUserID("1001");
            data.setGroupID(row[0]);
            data.setSystole(row[1]);
            data.setDiastole(row[2]);
            data.setInterval(30);
            assertTrue(store.insert(data) > 0);
        }
        assertEquals(2, store.queryLatestGroupId("1001"));
        assertEquals(2, store.queryByUser("1001").size());
        assertEquals(3, store.queryByUserAndGroup("1001", 2).size());
        assertEquals(2, store.queryByUserGroupAndMax("1001", 2, 135, 85).size());
    }
}
