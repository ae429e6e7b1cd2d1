/*
 * Shows a fetal heart rate (FHR) trace in a landscape MPAndroidChart line chart. The trace is
 * built from a comma-separated FHR string and an optional list of fetal movement positions, both
 * passed in the intent. onCreate must configure the chart before parseIntentData runs, because the
 * parsed data is pushed into the already set-up chart through applyChartData. The fields are
 * shared state: parseIntentData fills the sampled entries and a parallel color list, and
 * applyChartData wraps them in two data sets and marks movements as highlights on the second set.
 */
package com.jalvera.module.fetal.ui.care;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.module.fetal.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class BDKFetalCareChartActivity extends BaseActivity implements View.OnClickListener {
    private LineChart chart;
    private String fmValue;
    private List<Integer> fhrValues = new ArrayList<>();
    /**
     * Holds every second FHR sample, with x equal to its position in this list, so x runs 0, 1, 2,
     * … with no gaps.
     */
    private ArrayList<Entry> fhrEntries = new ArrayList<>();
    /**
     * Holds one color per entry, parallel to fhrEntries; both lists are filled in the same loop
     * and grow in step.
     */
    private List<Integer> barColors = new ArrayList<>();
    /**
     * Movement markers built from fmValue; the list is cleared and rebuilt on each applyChartData
     * call that has a movement list.
     */
    private List<Highlight> highlights = new ArrayList<>();

    /**
     * Builds a grey reference line at the given bpm with its label at the bottom right; it is used
     * for every left-axis level except the two pink ones.
     */
    private LimitLine createLimitLine(float value) {
        LimitLine ll = new LimitLine(value);
        ll.setLineColor(activity.getResources().getColor(R.color.fetal_grey_lighter));
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll.enableDashedLine(0, 0, 0);
        return ll;
    }

    private void bindViews() {
        findViewById(R.id.img_left).setOnClickListener(this);
        final TextView txtChartName = (TextView) findViewById(R.id.txt_chart_name);
        txtChartName.setText("胎心曲线");
    }

    /**
     * Sets the chart up for horizontal dragging and x-only scaling, with tap and drag highlighting
     * off, so the only highlights shown are the movement markers set in code.
     */
    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart);
        //chart setup

        //背景色
        chart.setDrawGridBackground(false);
        //描述
        chart.getDescription().setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");

        //触控
        chart.setTouchEnabled(true);
        //x轴拖动
        chart.setDragEnabled(true);
        //x轴缩放
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);
        //触控反馈
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);


        //设置右侧 y轴 不可用
        chart.getAxisRight().setEnabled(false);
        //取消高亮
        chart.setHighlightPerTapEnabled(false);
        //取消高亮
        chart.setHighlightPerDragEnabled(false);

//get x axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setEnabled(true);
//axis setting
        xAxis.setTextColor(0xffffff);
        xAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
            xAxis.setLabelCount(13, true);

        //Y
        LimitLine ll1 = new LimitLine(110f);
        ll1.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        ll1.setLineWidth(2f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.enableDashedLine(15, 15, 0);

        LimitLine ll2 = new LimitLine(160f);
        ll2.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        ll2.setLineWidth(2f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll2.setTextSize(10f);
        ll2.enableDashedLine(15, 15, 0);

        // get the left axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        leftAxis.addLimitLine(createLimitLine(70f));
        leftAxis.addLimitLine(createLimitLine(80f));
        leftAxis.addLimitLine(createLimitLine(100f));
        leftAxis.addLimitLine(createLimitLine(130f));
        leftAxis.addLimitLine(createLimitLine(140f));
        leftAxis.addLimitLine(createLimitLine(170f));
        leftAxis.addLimitLine(createLimitLine(190f));
        leftAxis.addLimitLine(createLimitLine(200f));

        leftAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        // Fixes the y range at 60 to 210 bpm, so every limit line from 70 to 200 falls inside the
        // visible band.
        leftAxis.setAxisMaximum(210f);
        leftAxis.setAxisMinimum(60f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        //limit lines are drawn behind data (and not on top)


        //图例
        chart.getLegend().setEnabled(false);
        // Called while the lists are still empty, so the chart has data sets and axis limits
        // before the intent is parsed; parseIntentData calls it again with the real data.
        applyChartData();
    }

    /**
     * Example: the FHR string "140,141,0,0,150" keeps indexes 0, 2 and 4, giving entries (0,140),
     * (1,0) and (2,150). The colors come out transparent, transparent, opaque. A reading of zero
     * or less sets both its own color and the previous one to 0xf83863, which has no alpha byte
     * and so is drawn invisible. Positive readings get the opaque 0xfff83863.
     */
    private void parseIntentData() {
        Intent intent = getIntent();
        fmValue = intent.getStringExtra("intent_key_fm");
        String fhrValue = intent.getStringExtra("intent_key_fhr");
        if (!TextUtils.isEmpty(fhrValue)) {
            fhrValues = CodecUtil.splitIntList(fhrValue);
            for (int i = 0; i < fhrValues.size(); i++) {
                int value = fhrValues.get(i);
                //每两个数据只取一个
                if ((i + 1) % 2 != 0) {
                    fhrEntries.add(new Entry(fhrEntries.size(), value));
                    if (value > 0) {
                        barColors.add(0xfff83863);
                    } else {
                        // This guard avoids an index error when the very first kept reading is
                        // zero or less.
                        if (barColors.size() > 0) {
                            if (barColors.get(barColors.size() - 1) != 0xf83863) {
                                barColors.set(barColors.size() - 1, 0xf83863);
                            }
                        }
                        barColors.add(0xf83863);
                    }
                }
            }
            // Reached only when an FHR string was given; without one, the chart keeps the empty
            // data set from initChart.
            applyChartData();
        }
    }

    /**
     * Rebuilds the chart data from the shared lists on each call, so it works both before and
     * after parsing.
     */
    private void applyChartData() {

        // The first data set carries the visible trace, drawn with the per-entry colors.
        LineDataSet dataSetFhr = new LineDataSet(fhrEntries, "FHR bpm");
        dataSetFhr.setColors(barColors);
        dataSetFhr.setDrawCircles(false);
        dataSetFhr.setLineWidth(2.0F);
        dataSetFhr.setDrawCircleHole(false);
        dataSetFhr.setDrawValues(false);
        dataSetFhr.setDrawFilled(false);
        dataSetFhr.setFormLineWidth(2.0F);
        dataSetFhr.setCircleRadius(2.0F);
        dataSetFhr.setHighlightEnabled(true);
        dataSetFhr.setHighLightColor(0xff037bff);
        dataSetFhr.setHighlightLineWidth(1.5f);
        dataSetFhr.setDrawHorizontalHighlightIndicator(false);


        // The second data set reuses the same entries but with the transparent color, so it draws
        // no visible line. It is data set index 1, which the movement highlights below point at,
        // so they use its highlight color and width.
        LineDataSet dataSetFhrFake = new LineDataSet(fhrEntries, "FHR bpm");
        dataSetFhrFake.setColor(0xf83863);
        dataSetFhrFake.setDrawCircles(false);
        dataSetFhrFake.setLineWidth(2.0F);
        dataSetFhrFake.setDrawCircleHole(false);
        dataSetFhrFake.setDrawValues(false);
        dataSetFhrFake.setDrawFilled(false);
        dataSetFhrFake.setFormLineWidth(2.0F);
        dataSetFhrFake.setCircleRadius(2.0F);
        dataSetFhrFake.setHighlightEnabled(true);
        dataSetFhrFake.setHighLightColor(0xff2cabaf);
        dataSetFhrFake.setHighlightLineWidth(1f);
        dataSetFhrFake.setDrawHorizontalHighlightIndicator(false);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSetFhr);
        dataSets.add(dataSetFhrFake);

        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);

        // An empty value or the literal "none" means there are no movements. Each position is
        // halved to match the halved FHR sampling: "10,25" gives highlights at x 5 and x 12,
        // because integer division drops the half. A part that is not a number is logged and
        // skipped.
        if (!TextUtils.isEmpty(fmValue) && !fmValue.equals("none")) {
            String[] strings = fmValue.split(",");
            highlights.clear();
            for (int i = 0; i < strings.length; i++) {
                try {
                    int fm = Integer.parseInt(strings[i]) / 2;
                    // With these int arguments the call resolves to x, data set index 1 and stack
                    // index 0.
                    highlights.add(new Highlight(fm, 1, 0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        }

        // The x axis always spans at least 720 units, so a short trace starts at the left with
        // empty space after it; a longer trace extends the axis to its own length.
        if (fhrEntries.size() < 720) {
            chart.getXAxis().setAxisMaximum(720);
        } else {
            chart.getXAxis().setAxisMaximum(fhrEntries.size());
        }

        //限制更新数据 同屏显示条数
        chart.setVisibleXRangeMinimum(720);
        chart.setVisibleXRangeMaximum(720);

        chart.invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_left) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is forced to landscape before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.bdk_fetal_care_chart_activity);
        bindViews();
        initChart();
        parseIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fhrValues.clear();
        fhrEntries.clear();
        barColors.clear();
    }
}
