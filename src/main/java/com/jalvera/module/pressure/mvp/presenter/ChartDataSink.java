/*
 * Receives one period's output: summary strings, one chart series, and a paired series, each with
 * its x-axis range.
 */
package com.jalvera.module.pressure.mvp.presenter;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public interface ChartDataSink {
    void setSummary(String... strings);
    void setSingleChartData(float xMin, float xMax, ArrayList<Entry> entries);
    void setDoubleChartData(float xMin, float xMax, ArrayList<Entry> sEntries, ArrayList<Entry> dEntries);
}
