/*
 * Shows a full-screen landscape line chart of monitor readings. The integer "chart_type" intent
 * extra picks what it plots: a heart-rate curve, or a systolic and diastolic pair. onCreate reads
 * the type, and initViews sets up the chart, legend and axes once. applyChartType then takes the x
 * range and entry lists from static fields of BDKPressureMeasureMonitorChartActivity and hands
 * them to setSingleLineData or setDualLineData. Those static fields are the only data source; if a
 * list is null, the chart is cleared instead. X values are seconds shown as HH:mm, and the left
 * axis spans a fixed 30 to 240.
 */
package com.jalvera.module.pressure.ui.measure.monitor.chart;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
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

public class BDKPressureMeasureMonitorChartBigActivity extends BaseActivity implements View.OnClickListener{

    private TitleView titleView;
    private ImageView titleImage;
    private LineChart chart;

    /**
     * 1 selects the blood pressure pair and 2 the heart-rate curve; 0 means the extra was absent.
     */
    private int chartType;

    private void readChartType(){
        chartType = getIntent().getIntExtra("chart_type",0);
        // A missing extra gives the default 0. finish() does not end onCreate, so initViews and
        // applyChartType still run, but type 0 matches no case in the switch and nothing is
        // plotted.
        if(chartType == 0x00000000){
            ToastUtil.showToast(activity.getString(R.string.tip_monitor_chart_error_value));
            finish();
        }
    }

    private void initViews(){
        titleView = (TitleView) findViewById(R.id.pressure_measure_chat_big_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white,this);

        titleImage = (ImageView) findViewById(R.id.img_title);
        chart = (LineChart) findViewById(R.id.chart_1);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        // An empty no-data text keeps the chart blank before data arrives or after clear().
        chart.setNoDataText("");
        chart.setDescription(null);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // With pinch zoom off, the library scales the x and y axes separately rather than
        // together.
        chart.setPinchZoom(false);

        // Only the left axis is shown, and every data set below binds to it.
        chart.getAxisRight().setEnabled(false);

        // The X animation takes 0 ms and the Y animation 750 ms, so points rise into place; both
        // setters repeat this after loading data.
        chart.animateXY(0, 750);

        // get the legend
        Legend l = chart.getLegend();

        l.setTextSize(14f);
        l.setTextColor(Color.rgb(0x47,0x47,0x47));
        l.setXEntrySpace(25f);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelRotationAngle(-30);
        xAxis.setTextSize(12);
        xAxis.setAvoidFirstLastClipping(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // A fixed 30–240 range with 8 unforced labels gives every curve the same vertical scale,
        // whatever its values.
        leftAxis.setAxisMinValue(30f);
        leftAxis.setLabelCount(8,false);
        leftAxis.setAxisMaxValue(240f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextSize(12);
        leftAxis.setDrawLimitLinesBehindData(true);
    }

    protected void applyChartType(){
        switch(chartType){
            case 2:
                titleImage.setImageResource(R.mipmap.bdk_pressure_measure_chart_big_rate);
                titleView.setTitle(activity.getString(R.string.bp_monitor_big_chart_heart_rate_curve));
                // Heart rate is drawn from pulseEntries as a single line; both cases share the
                // stored x range.
                setSingleLineData(BDKPressureMeasureMonitorChartActivity.axisMin,
                        BDKPressureMeasureMonitorChartActivity.axisMax,
                        BDKPressureMeasureMonitorChartActivity.pulseEntries);
                break;
            case 1:
                titleImage.setImageResource(R.mipmap.bdk_pressure_mesasure_chart_big_pressure);
                titleView.setTitle(activity.getString(R.string.bp_monitor_big_chart_blood));
                setDualLineData(BDKPressureMeasureMonitorChartActivity.axisMin,
                        BDKPressureMeasureMonitorChartActivity.axisMax,
                        BDKPressureMeasureMonitorChartActivity.systoleEntries,
                        BDKPressureMeasureMonitorChartActivity.diastoleEntries);
                break;
        }
    }

    // 横轴时间的格式
    protected String datePattern() {
        // Both setters build their axis formatter from this pattern, so overriding it changes
        // every tick label.
        return "HH:mm";
    }

    public void setSingleLineData(float xMin, float xMax, ArrayList<Entry> values) {
        // A null list clears all chart data. An empty list still builds a data set, just one with
        // no points.
        if(values == null){
            chart.clear();
        }else {
            // Each call creates one formatter, which the axis callback captures and reuses
            // whenever the chart draws labels.
            final SimpleDateFormat sdf = new SimpleDateFormat(datePattern());

            XAxis xAxis = chart.getXAxis();
            xAxis.setAxisMinimum(xMin);
            xAxis.setAxisMaximum(xMax);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The value is truncated to whole seconds, turned into milliseconds and added
                    // to a fixed offset. For example, 3600.7 and 3600.0 both become offset +
                    // 3,600,000 ms, which prints one hour after the label for 0, in the default
                    // time zone.
                    long timeMS = 1262275200000L + (((long)value) * 1000);
                    return sdf.format(timeMS);
                }
            });

            LineDataSet lineDataSet = new LineDataSet(values, activity.getString(R.string.bp_monitor_big_chart_heart_rate));
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(0xff769ae1);
            lineDataSet.setCircleColor(0xff769ae1);
            lineDataSet.setFillColor(0xff769ae1);
            // The heart-rate line hides its value labels and highlighting, while the pressure
            // lines below show their values.
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setLineWidth(2f);//设置线宽
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(12);
            lineDataSet.setValueTextColor(0xff769ae1);
            lineDataSet.setHighlightEnabled(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData data = new LineData(dataSets);
            chart.setData(data);

            // Re-animating and invalidating makes the newly set data redraw.
            chart.animateXY(0, 750);
            chart.invalidate();
        }
    }

    public void setDualLineData(float xMin, float xMax, ArrayList<Entry> systoleValues,ArrayList<Entry> diastoleValues) {
        // If either series is null the whole chart is cleared, so one missing list hides both
        // lines.
        if(systoleValues == null || diastoleValues == null){
            chart.clear();
        }else{
            final SimpleDateFormat sdf = new SimpleDateFormat(datePattern());

            XAxis xAxis = chart.getXAxis();
            xAxis.setAxisMinimum(xMin);
            xAxis.setAxisMaximum(xMax);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    long timeMS = 1262275200000L + (((long)value) * 1000);
                    return sdf.format(timeMS);
                }
            });

            // Builds one color per entry, in entry order. A systolic value of 135 or more gets
            // 0xffff0000, and a lower one gets the line color, so readings 140 and 120 give
            // [0xffff0000, line color]. The same list colors both the circles and the value text.
            List<Integer> systoleColors = new ArrayList<Integer>();
            for(int i = 0; i < systoleValues.size();i++){
                if(systoleValues.get(i).getY() >= 135.0f){
                    systoleColors.add(0xffff0000);
                }else{
                    systoleColors.add(0xff79c7ff);
                }
            }

            List<Integer> diastoleColors = new ArrayList<Integer>();
            for(int i = 0; i < diastoleValues.size();i++){
                // Diastolic values use the same rule with an inclusive threshold of 85, so 85 is
                // flagged and 84 is not.
                if(diastoleValues.get(i).getY() >= 85.0f){
                    diastoleColors.add(0xffff0000);
                }else{
                    diastoleColors.add(0xff8ddfb2);
                }
            }

            LineDataSet lineDataSet1 = new LineDataSet(systoleValues, activity.getString(R.string.bp_monitor_big_chart_systole));
            lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet1.setColor(0xff79c7ff);
            // Per-entry colors apply only to circles and value labels; the line itself keeps one
            // color.
            lineDataSet1.setCircleColors(systoleColors);
            lineDataSet1.setFillColor(0xff79c7ff);
            lineDataSet1.setDrawValues(true);
            lineDataSet1.setDrawFilled(false);
            lineDataSet1.setDrawCircles(true);
            lineDataSet1.setLineWidth(2f);//设置线宽
            lineDataSet1.setDrawCircleHole(false);
            lineDataSet1.setValueTextSize(12);
            lineDataSet1.setValueTextColors(systoleColors);
            lineDataSet1.setHighlightEnabled(false);

            LineDataSet lineDataSet2 = new LineDataSet(diastoleValues, activity.getString(R.string.bp_monitor_big_chart_diastole));
            lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet2.setColor(0xff8ddfb2);
            lineDataSet2.setCircleColors(diastoleColors);
            lineDataSet2.setFillColor(0xff8ddfb2);
            lineDataSet2.setDrawValues(true);
            lineDataSet2.setDrawFilled(false);
            lineDataSet2.setDrawCircles(true);
            lineDataSet2.setLineWidth(2f);//设置线宽
            lineDataSet2.setDrawCircleHole(false);
            lineDataSet2.setValueTextSize(12);
            lineDataSet2.setValueTextColors(diastoleColors);
            lineDataSet2.setHighlightEnabled(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet1);
            dataSets.add(lineDataSet2);
            LineData data = new LineData(dataSets);
            chart.setData(data);

            chart.animateXY(0, 750);
            chart.invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back button registers this listener, and it closes the screen.
        if(view.getId() == R.id.left_imgBtn){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.bdk_pressure_measure_chart_big_activity);
        // Order matters: the type must be read before applyChartType runs, and initViews must have
        // found the title and chart views before applyChartType fills them.
        readChartType();
        initViews();
        applyChartType();
    }

}
