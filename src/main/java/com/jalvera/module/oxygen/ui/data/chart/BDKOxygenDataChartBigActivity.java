/*
 * Shows a landscape, full-screen line chart of oxygen readings that arrive as extras on the
 * launching Intent. onCreate reads the extras into fields, then builds the title bar and chart
 * styling, then fills the chart with data sets. The styling step needs xMin, xMax and chartType
 * already read, so readIntent must run first. chartType 1 plots pulse and oxygen lines together on
 * a 60 to 120 scale, type 2 plots a single PI line on a 0 to 20 scale, and any other type leaves
 * the chart with an empty data object.
 */
package com.jalvera.module.oxygen.ui.data.chart;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.oxygen.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Oxygen data big chart.
 *
 */
public class BDKOxygenDataChartBigActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private LineChart chart;

    /**
     * X-axis bounds from the Intent; the axis formatter reads these and every X value as
     * millisecond timestamps.
     */
    private long xMin;
    private long xMax;
    /**
     * Selects which series are read and plotted: 1 for pulse plus oxygen, 2 for PI; it is 0 when
     * the extra is missing.
     */
    private int chartType;
    /**
     * Filled only when chartType is 1, as is oxygenValues; piValues is filled only when chartType
     * is 2, and the lists for the other type stay null.
     */
    private List<Entry> pulseValues;
    private List<Entry> oxygenValues;
    private List<Entry> piValues;

    // Create LineDataSet by Entry list.
    private LineDataSet createDataSet(List<Entry> yVals, int color, String label) {
        // Every series gets the same styling apart from its color and legend label, and is bound
        // to the left axis because initChart disables the right one.
        LineDataSet dataSet = new LineDataSet(yVals, label);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(color);
        dataSet.setLineWidth(3f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircleHole(true);
        // Circles are drawn as rings: the hole takes the white background color, so a 4.5 outer
        // radius with a 2.5 hole leaves a 2-unit colored band.
        dataSet.setCircleColorHole(activity.getResources().getColor(R.color.oxygen_bg_white));
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(2.5f);
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(color);
        return dataSet;
    }

    // Read intent data to view.
    private void readIntent() {
        // If the Intent is null every field keeps its default: both bounds 0, chartType 0 and all
        // value lists null.
        Intent intent = getIntent();
        if (intent != null) {
            // Missing bound extras default to 0, so an Intent without them gives an X range from 0
            // to 0.
            xMin = intent.getLongExtra("oxygen_chart_xmin", 0);
            xMax = intent.getLongExtra("oxygen_chart_xmax", 0);
            chartType = intent.getIntExtra("oxygen_chart_type", 0);
            // Lists are read only for types 1 and 2; any other type leaves all three lists null,
            // and loadChartData then adds nothing.
            switch (chartType) {
                case 1:
                    pulseValues = intent.getParcelableArrayListExtra("oxygen_chart_pulse_value");
                    oxygenValues = intent.getParcelableArrayListExtra("oxygen_chart_oxygen_value");
                    break;
                case 2:
                    piValues = intent.getParcelableArrayListExtra("oxygen_chart_pi_value");
                    break;
            }
        }
    }

    // Initialize top title bar.
    private void initTitle() {
        // Initialize title bar views.
        titleView = (TitleView) findViewById(R.id.oxygen_data_big_chart_title);
        // The activity itself handles the click; onClick finishes it when the left image button is
        // tapped.
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.bo_data_title));
        // Initialize chart view.
        initChart();
    }

    // Initialize chart views.
    private void initChart() {
        // Initialize chart object.
        chart = (LineChart) findViewById(R.id.oxygen_data_big_chart);
        chart.setDrawGridBackground(false);
        // No description text
        chart.getDescription().setEnabled(false);
        // Show no text when there is no data.
        chart.setNoDataText("");
        // Can drag and scale chart.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // Scale x and y axes separately
        chart.setPinchZoom(false);
        // Only show left YAxis and XAxis
        chart.getAxisRight().setEnabled(false);
        // Draw animated chart
        chart.animateXY(0, 750);
        // Init chart legend
        Legend legend = chart.getLegend();
        legend.setTextSize(14f);
        legend.setTextColor(activity.getResources().getColor(R.color.oxygen_word_grey));
        legend.setXEntrySpace(25f);
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        // Init XAxis format
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelCount(7, false); // Show 7 labels maximum
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextSize(12f);
        xAxis.setAxisLineColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        xAxis.setAxisLineWidth(.5f);
        xAxis.setLabelRotationAngle(-30f);
        // Fixes the visible X range to the Intent bounds instead of fitting it to the data, so
        // points outside xMin..xMax lie outside the visible range.
        xAxis.setAxisMinimum(xMin);
        xAxis.setAxisMaximum(xMax);
        xAxis.setTextColor(Color.rgb(71, 71, 71));
        // SimpleDateFormat.format accepts a Number and reads it as milliseconds since the epoch,
        // so each label shows month-day and hour:minute in the device time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateFormat.format(value);
            }
        });
        // Init YAxis format
        YAxis leftAxis = chart.getAxisLeft();
        // Remove old limit lines.
        leftAxis.removeAllLimitLines();
        // Show 10 labels maximum
        leftAxis.setLabelCount(10, false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setGridColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        // Ensure limit lines to be behind the data value.
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setTextSize(12f);
        leftAxis.setAxisLineColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        leftAxis.setAxisLineWidth(.5f);
        leftAxis.setTextColor(Color.rgb(71, 71, 71));
        // The Y range is fixed per type: 60 to 120 for pulse plus oxygen, so both series share one
        // scale, and 0 to 20 for PI; other types keep the automatic range.
        switch (chartType) {
            case 1:
                leftAxis.setAxisMinimum(60f);
                leftAxis.setAxisMaximum(120f);
                break;
            case 2:
                leftAxis.setAxisMinimum(0f);
                leftAxis.setAxisMaximum(20f);
                break;
        }

        // Initialize chart data
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // An empty LineData is set here so the chart holds a data object before loadChartData
        // runs, and still holds one if that method finds no values.
        LineData data = new LineData(dataSets);
        chart.setData(data);
        chart.invalidate();
    }

    // Load chart data
    private void loadChartData() {
        // Each branch replaces the chart data as a whole and redraws it with invalidate; a type
        // other than 1 or 2 keeps the empty data set by initChart.
        switch (chartType) {
            case 1: {
                // Both series must be present and non-empty: if either is null or empty, neither
                // line is drawn and the chart is reset to empty data, even when the other list has
                // points.
                if (pulseValues == null || oxygenValues == null || pulseValues.size() < 1
                        || oxygenValues.size() < 1) {

                    // Initialize chart data
                    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                    LineData data = new LineData(dataSets);
                    chart.setData(data);
                    chart.invalidate();
                    return;
                }
                // Create data sets
                int pulseColor = activity.getResources().getColor(R.color.oxygen_data_chart_pulse);
                String pulseName = activity.getString(R.string.bo_data_pulse);
                LineDataSet set1 = createDataSet(pulseValues, pulseColor, pulseName);
                int oxygenColor = activity.getResources().getColor(R.color.oxygen_data_chart_oxygen);
                String oxygenName = activity.getString(R.string.bo_data_oxygen);
                LineDataSet set2 = createDataSet(oxygenValues, oxygenColor, oxygenName);
                // Initialize chart data
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                // Pulse is added first, so its entry comes first in the legend.
                dataSets.add(set1);
                dataSets.add(set2);
                LineData data = new LineData(dataSets);
                chart.setData(data);
                chart.invalidate();
                break;
            }
            case 2: {
                // Without PI points the chart is reset to empty data and nothing more is drawn.
                if (piValues == null || piValues.size() < 1) {
                    // Initialize chart data
                    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                    LineData data = new LineData(dataSets);
                    chart.setData(data);
                    chart.invalidate();
                    return;
                }
                // Create data sets
                int pi_color = activity.getResources().getColor(R.color.oxygen_data_chart_pi);
                String pi_name = activity.getString(R.string.bo_data_pi);
                LineDataSet set = createDataSet(piValues, pi_color, pi_name);
                // Initialize chart data
                ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
                sets.add(set);
                LineData lineData = new LineData(sets);
                chart.setData(lineData);
                chart.invalidate();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; initTitle registered the activity as its
        // listener.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set screen orientation to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Set content view.
        setContentView(R.layout.bdk_oxygen_data_chart_big_activity);

        // Must run before initTitle, because initChart reads xMin, xMax and chartType to set the
        // axis ranges.
        readIntent();

        // Initialize top title bar.
        initTitle();

        // Runs after initTitle so the chart view has been found and styled before data sets are
        // attached.
        loadChartData();
    }
}
