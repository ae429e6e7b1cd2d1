/*
 * A full-screen chart for the month curve that reuses the monitor chart screen with a month-day
 * date pattern. applyChartType picks by the chart_type extra: 2 shows the heart rate line, and 1
 * shows the systolic and diastolic lines. Both take their x range and entries from static fields
 * of BDKPressureMeasureSingleChartFragment, so that fragment must fill them first.
 */
package com.jalvera.module.pressure.ui.measure.single.chart;

import android.widget.ImageView;

import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.ui.measure.monitor.chart.BDKPressureMeasureMonitorChartBigActivity;

/**
 * 月曲线的横屏大图："chart_type"为1画收缩压与舒张压，2画心率，数据取自BDKPressureMeasureSingleChartFragment的静态字段
 */
public class BDKPressureMeasureSingleChartBigActivity extends BDKPressureMeasureMonitorChartBigActivity {

    @Override
    protected String datePattern() {
        return "MM月dd日";
    }

    @Override
    protected void applyChartType() {
        TitleView titleView = (TitleView) findViewById(R.id.pressure_measure_chat_big_title);
        ImageView titleImage = (ImageView) findViewById(R.id.img_title);
        // Any other value, including the default 0 when the extra is missing, matches no case, so
        // no title or data is set here.
        switch (getIntent().getIntExtra("chart_type", 0)) {
            case 2:
                titleImage.setImageResource(R.mipmap.bdk_pressure_measure_chart_big_rate);
                titleView.setTitle(activity.getString(R.string.bp_monitor_big_chart_heart_rate_curve));
                setSingleLineData(BDKPressureMeasureSingleChartFragment.xMin, BDKPressureMeasureSingleChartFragment.xMax,
                        BDKPressureMeasureSingleChartFragment.heartRateEntries);
                break;
            case 1:
                titleImage.setImageResource(R.mipmap.bdk_pressure_mesasure_chart_big_pressure);
                titleView.setTitle(activity.getString(R.string.bp_monitor_big_chart_blood));
                setDualLineData(BDKPressureMeasureSingleChartFragment.xMin, BDKPressureMeasureSingleChartFragment.xMax,
                        BDKPressureMeasureSingleChartFragment.systoleEntries, BDKPressureMeasureSingleChartFragment.diastoleEntries);
                break;
        }
    }
}
