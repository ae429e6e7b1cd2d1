/*
 * Draws two line charts for the measurement group whose id arrives in the intent extra group_id.
 * One chart shows systole and diastole, the other shows pulse, and three text views show total,
 * normal and abnormal counts. onCreate must bind the views and configure both charts before
 * loadData, because loadData writes into them. bindChartData reads the records from
 * PressureDataStore and turns each stamp into seconds after a fixed millisecond offset, which
 * becomes the x value. Each x-axis formatter reverses that conversion back into an HH:mm label.
 * The last drawn ranges and entry lists are stored in public static fields, and clearCharts resets
 * the lists to null.
 */
package com.jalvera.module.pressure.ui.measure.monitor.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.data.BDKPressureMonitorData;
import com.jalvera.module.pressure.database.PressureDataStore;
import com.jalvera.module.pressure.router.PressureNavigator;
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

public class BDKPressureMeasureMonitorChartActivity extends BaseActivity implements
        View.OnClickListener {
    private LineChart bloodPressureChart;
    private LineChart pulseChart;

    private TextView totalCountText;
    private TextView normalCountText;
    private TextView abnormalCountText;

    /**
     * Set from the intent in loadData; -1 means the extra was missing.
     */
    private int groupId;
    /**
     * Static, so these values outlive this instance and other classes can read them. Both draw
     * methods write the same axisMin and axisMax.
     */
    public static float axisMin;
    public static float axisMax;
    public static ArrayList<Entry> systoleEntries;
    public static ArrayList<Entry> diastoleEntries;
    public static ArrayList<Entry> pulseEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_measure_monitor_chart_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(
                R.color.colorPrimary), 0);
        initTitle();
        initBloodPressureChart();
        initPulseChart();
        loadData();
    }

    /**
     * min and max are x values in seconds after the offset, already padded by bindChartData.
     */
    private void drawPulseChart(float min, float max, ArrayList<Entry> values) {
        axisMin = min;
        axisMax = max;
        pulseEntries = values;
        // Formats using the device's default locale and time zone, and shows only the time of day.
        // Points from different days can therefore share a label.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        final XAxis xAxis = pulseChart.getXAxis();
        xAxis.setAxisMinimum(min);
        xAxis.setAxisMaximum(max);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Reverses bindChartData's conversion. The float is truncated to whole seconds,
                // multiplied by 1000 and the offset is added back. For example, 90.0 gives the
                // offset plus 90,000 ms.
                return dateFormat.format((long) value * 1000 + 1262275200000L);
            }
        });

        LineDataSet pulseDataSet = new LineDataSet(values, activity.getString(R.string.bp_monitor_chart_heart_rate));
        pulseDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        pulseDataSet.setColor(0xFF769AE1);
        pulseDataSet.setCircleColor(0xFF769AE1);
        pulseDataSet.setFillColor(0xFF769AE1);
        pulseDataSet.setDrawValues(false);
        pulseDataSet.setDrawFilled(false);
        pulseDataSet.setDrawCircles(true);
        pulseDataSet.setLineWidth(2f);
        pulseDataSet.setDrawCircleHole(false);
        pulseDataSet.setHighlightEnabled(false);

        // create a data object with the datasets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(pulseDataSet);
        LineData lineData = new LineData(dataSets);
        pulseChart.setData(lineData);
        // Zero duration on x and 750 ms on y, so the line grows upward without sweeping across.
        pulseChart.animateXY(0, 750);
        pulseChart.invalidate();
    }

    /**
     * The two lists share x values index by index, because bindChartData builds them from the same
     * records.
     */
    private void drawBloodPressureChart(float min, float max, ArrayList<Entry> systoleEntries, ArrayList<Entry> diastoleEntries) {
        axisMin = min;
        axisMax = max;
        this.systoleEntries = systoleEntries;
        this.diastoleEntries = diastoleEntries;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        final XAxis xAxis = bloodPressureChart.getXAxis();
        xAxis.setAxisMinimum(min);
        xAxis.setAxisMaximum(max);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateFormat.format((long) value * 1000 + 1262275200000L);
            }
        });

        // One circle colour per entry, at the same index. A point turns red at 135 or more
        // (inclusive), the same systole limit passed to queryByUserGroupAndMax.
        List<Integer> systoleColors = new ArrayList<>();
        for (int i = 0; i < systoleEntries.size(); i++) {
            if (systoleEntries.get(i).getY() >= 135) {
                systoleColors.add(Color.RED);
            } else {
                systoleColors.add(0xFF79C7FF);
            }
        }

        // Diastole points turn red at 85 or more, matching the second limit passed to
        // queryByUserGroupAndMax.
        List<Integer> diastoleColors = new ArrayList<>();
        for (int i = 0; i < diastoleEntries.size(); i++) {
            if (diastoleEntries.get(i).getY() >= 85) {
                diastoleColors.add(Color.RED);
            } else {
                diastoleColors.add(0xFF8DDFB2);
            }
        }

        LineDataSet systoleDataSet = new LineDataSet(systoleEntries, activity.getString(R.string.bp_monitor_chart_systole));
        systoleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        systoleDataSet.setColor(0xFF79C7FF);
        // Each circle takes the colour at its own index, which the loops above build. The line
        // itself keeps one fixed colour.
        systoleDataSet.setCircleColors(systoleColors);
        systoleDataSet.setFillColor(0xFF79C7FF);
        systoleDataSet.setDrawValues(false);
        systoleDataSet.setDrawFilled(false);
        systoleDataSet.setDrawCircles(true);
        systoleDataSet.setLineWidth(2f);
        systoleDataSet.setDrawCircleHole(false);
        systoleDataSet.setHighlightEnabled(false);

        LineDataSet diastoleDataSet = new LineDataSet(diastoleEntries, activity.getString(R.string.bp_monitor_chart_diastole));
        diastoleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        diastoleDataSet.setColor(0xFF8DDFB2);
        diastoleDataSet.setCircleColors(diastoleColors);
        diastoleDataSet.setFillColor(0xFF8DDFB2);
        diastoleDataSet.setDrawValues(false);
        diastoleDataSet.setDrawFilled(false);
        diastoleDataSet.setDrawCircles(true);
        diastoleDataSet.setLineWidth(2f);
        diastoleDataSet.setDrawCircleHole(false);
        diastoleDataSet.setHighlightEnabled(false);


        // create a data object with the datasets
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(systoleDataSet);
        dataSets.add(diastoleDataSet);
        LineData lineData = new LineData(dataSets);
        bloodPressureChart.setData(lineData);
        bloodPressureChart.animateXY(0, 750);
        bloodPressureChart.invalidate();
    }

    /**
     * The three numbers come from bindChartData, where abnormal is derived as total minus normal.
     */
    private void showCounts(int totalCount, int normalCount, int abnormalCount) {
        totalCountText.setText(String.valueOf(totalCount));
        abnormalCountText.setText(String.valueOf(abnormalCount));
        normalCountText.setText(String.valueOf(normalCount));
    }

    /**
     * Also binds the count text views, which showCounts and clearCharts need. This is why it runs
     * first in onCreate.
     */
    private void initTitle() {
        TitleView title = (TitleView) findViewById(R.id.pressure_measure_monitor_chart_title);
        title.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        title.setTitle(activity.getString(R.string.bp_monitor_chart_title));

        totalCountText = findViewById(R.id.txt_chart_total_count);
        normalCountText = findViewById(R.id.txt_chart_normal);
        abnormalCountText = findViewById(R.id.txt_chart_abnormal);
    }

    private void initBloodPressureChart() {
        bloodPressureChart = (LineChart) findViewById(R.id.chart_1);
        bloodPressureChart.setDrawGridBackground(false);
        bloodPressureChart.getDescription().setEnabled(false);

        bloodPressureChart.setNoDataText("");
        bloodPressureChart.setDescription(null);
        // enable touch gestures
        bloodPressureChart.setTouchEnabled(true);

        // disable scaling and dragging
        bloodPressureChart.setDragEnabled(false);
        bloodPressureChart.setScaleEnabled(false);

        bloodPressureChart.setPinchZoom(false);
        YAxis rightYAxis = bloodPressureChart.getAxisRight();
        rightYAxis.setEnabled(false);

        bloodPressureChart.animateXY(0, 750);
        // Tapping the chart opens the enlarged chart activity, with chart_type 1 selecting blood
        // pressure.
        bloodPressureChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BDKPressureMeasureMonitorChartActivity.this, BDKPressureMeasureMonitorChartBigActivity.class);
                intent.putExtra("chart_type", 1);
                startActivity(intent);
            }
        });

        Legend l = bloodPressureChart.getLegend();
        l.setTextSize(14f);
        l.setTextColor(Color.rgb(71, 71, 71));
        l.setXEntrySpace(25f);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        XAxis xAxis = bloodPressureChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(-30f);//倾斜显示
        xAxis.setAvoidFirstLastClipping(false);

        YAxis leftAxis = bloodPressureChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // The y range is fixed at 30 to 240 on both charts, so readings outside it are drawn
        // off-scale rather than stretching the axis.
        leftAxis.setAxisMinimum(30f);
        leftAxis.setAxisMaximum(240f);
        // Asks for about 8 labels without forcing exactly 8.
        leftAxis.setLabelCount(8, false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setDrawLimitLinesBehindData(true);
    }

    private void initPulseChart() {
        // chart
        pulseChart = (LineChart) findViewById(R.id.chart_2);
        pulseChart.setDrawGridBackground(false);
        pulseChart.getDescription().setEnabled(false);

        pulseChart.setNoDataText("");
        pulseChart.setDescription(null);
        // enable touch gestures
        pulseChart.setTouchEnabled(true);

        // disable scaling and dragging
        pulseChart.setDragEnabled(false);
        pulseChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        pulseChart.setPinchZoom(false);

        YAxis rightYAxis = pulseChart.getAxisRight();
        rightYAxis.setEnabled(false);

        pulseChart.animateXY(0, 750);
        pulseChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BDKPressureMeasureMonitorChartActivity.this, BDKPressureMeasureMonitorChartBigActivity.class);
                // chart_type 2 selects the pulse chart in the enlarged view.
                intent.putExtra("chart_type", 2);
                startActivity(intent);
            }
        });

        Legend l = pulseChart.getLegend();
        l.setTextSize(14f);
        l.setTextColor(Color.rgb(71, 71, 71));
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setEnabled(true);

        XAxis xAxis = pulseChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(-30f);//倾斜显示
        xAxis.setAvoidFirstLastClipping(false);

        YAxis leftAxis = pulseChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setAxisMinimum(30f);
        leftAxis.setAxisMaximum(240f);

        leftAxis.setLabelCount(8, false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setDrawLimitLinesBehindData(true);
    }

    /**
     * With no group id or an empty user id, the charts and counts are reset and the store is never
     * queried.
     */
    private void loadData() {
        groupId = getIntent().getIntExtra("group_id", -1);
        if (groupId == -1 || TextUtils.isEmpty(PressureNavigator.getUserId(activity))) {
            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_chart_no_data));
            clearCharts();
            return;
        }
        bindChartData();
    }

    /**
     * Reads every record for the user and group. With none, the charts and counts are cleared
     * instead of drawn.
     */
    private void bindChartData() {
        PressureDataStore store = new PressureDataStore(this);
        List<BDKPressureMonitorData> monitorData = store.queryByUserAndGroup(PressureNavigator.getUserId(activity), groupId);
        if (null == monitorData || monitorData.size() < 1) {
            clearCharts();
            return;
        }
        int totalCount = monitorData.size();
        // Only the size of this second query is used. For example, 10 records with 7 returned here
        // show normal 7 and abnormal 3.
        List<BDKPressureMonitorData> limitedData = store.queryByUserGroupAndMax(PressureNavigator.getUserId(activity), groupId, 135, 85);
        int normalCount = limitedData == null ? 0 : limitedData.size();
        int abnormalCount = totalCount - normalCount;
        showCounts(totalCount, normalCount, abnormalCount);
        ArrayList<Entry> systoleEntries = new ArrayList<>();
        ArrayList<Entry> diastoleEntries = new ArrayList<>();
        ArrayList<Entry> pulseEntries = new ArrayList<>();
        for (int i = 0; i < monitorData.size(); i++) {
            long stamp = monitorData.get(i).getStamp();
            // Millisecond stamps become whole seconds after the offset, which keeps x values small
            // enough for float entries. For example, the offset plus 7,200,000 ms gives x = 7200.
            long relativeStamp = (stamp - 1262275200000L) / 1000;
            int systole = monitorData.get(i).getSystole();
            int diastole = monitorData.get(i).getDiastole();
            int pulse = monitorData.get(i).getPulse();
            systoleEntries.add(new Entry(relativeStamp, systole));
            diastoleEntries.add(new Entry(relativeStamp, diastole));
            pulseEntries.add(new Entry(relativeStamp, pulse));
        }
        if (totalCount > 0) {
            // Takes the range from the first and last record, so queryByUserAndGroup must return
            // records in ascending stamp order.
            final long min = monitorData.get(0).getStamp();
            final long max = monitorData.get(totalCount - 1).getStamp();
            // Pads the range by one hour (3,600,000 ms) on each side. For example, first and last
            // stamps of the offset plus 0 and the offset plus 7,200,000 give an x range of -3600
            // to 10800.
            float afterMin = (min - 3600000 - 1262275200000L) / 1000;
            float afterMax = (max + 3600000 - 1262275200000L) / 1000;
            drawBloodPressureChart(afterMin, afterMax, systoleEntries, diastoleEntries);
            drawPulseChart(afterMin, afterMax, pulseEntries);
        }
    }

    /**
     * Shows "-" in all three counts, empties both charts and nulls the static entry lists. A
     * reader of those fields then sees null rather than the last drawn data.
     */
    private void clearCharts() {
        totalCountText.setText("-");
        abnormalCountText.setText("-");
        normalCountText.setText("-");
        bloodPressureChart.clear();
        pulseChart.clear();
        systoleEntries = null;
        diastoleEntries = null;
        pulseEntries = null;
    }

    /**
     * Only the title's left button is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }
}
