/*
 * Callback for chart data: one entry series, or two series together, each with x-axis bounds, or
 * plain strings.
 */
package com.jalvera.module.pressure.callback;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface ChartDataListener {
    void onEntriesReady(float xMin, float xMax, ArrayList<Entry> dataList);
    void onDualEntriesReady(float xMin, float xMax, ArrayList<Entry> sysList, ArrayList<Entry> diaList);
    void onStringsReady(String... args);
}
