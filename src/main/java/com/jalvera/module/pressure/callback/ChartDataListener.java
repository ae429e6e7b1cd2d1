package com.jalvera.module.pressure.callback;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface ChartDataListener {
    void onEntriesReady(float maxValue, float minValue, ArrayList<Entry> dataList);
    /**
     * Two series share one range, given by the systolic max and min.
     */
    void onDualEntriesReady(float maxSysValue, float minSysValue, ArrayList<Entry> sysList, ArrayList<Entry> diaList);
    void onStringsReady(String... args);
}
