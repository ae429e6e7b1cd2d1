/*
 * Plots one month of the user's oximeter readings on two line charts, pulse with oxygen and PI,
 * and opens an enlarged chart when either is tapped. onCreate runs readArguments, which turns the
 * month extra into the month's length, year and month index; then initViews, which styles both
 * charts empty over days minDay to maxDay; then loadMonthData, which posts the user id and the
 * month's first day. Each parsed record is passed to addData, which fills two parallel sets of
 * entries: day-of-month x values for these charts, and millisecond timestamps kept for the big
 * chart. year, monthIndex and maxDay are shared state written by getDaysInMonth and addData and
 * read by the draw methods and openBigChart.
 */
package com.jalvera.module.oxygen.ui.data.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.oxygen.R;
import com.jalvera.module.oxygen.router.UserIdProvider;
import com.jalvera.module.oxygen.data.BDKOxygenData;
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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BDKOxygenDataChartActivity extends BaseActivity implements View.OnClickListener {


    /** 横坐标表示日期，所以要把Month传进来 */
    private String month = "";

    /**
     * The chart with id oxygen_data_chart1 carries both pulse and oxygen; styleChart gives it a
     * 60–120 left axis.
     */
    private LineChart pulseChart;
    /**
     * The chart with id oxygen_data_chart2 carries PI alone; styleChart gives it a 0–20 left axis.
     */
    private LineChart piChart;

    /**
     * Zero-based Calendar month, 0 for January, in the form Calendar.set expects in toMillis.
     */
    private int monthIndex = 0;
    private int year = 0;

    //Y轴数据
    private List<Entry> pulseEntries = new ArrayList<>();
    /**
     * The x value is the day of the month, so readings taken on the same day share one x position.
     */
    private List<Entry> oxygenEntries = new ArrayList<>();
    private List<Entry> piEntries = new ArrayList<>();

    //X轴最小值。仅仅是记录在这里
    private int minDay = 1;

    //X轴最大值
    private int maxDay = 0;

    //横坐标时间到秒
    private List<Entry> pulseTimeEntries = new ArrayList<>();
    /**
     * openBigChart sends these lists as Parcelable extras; its ArrayList casts rely on them being
     * created as ArrayList here.
     */
    private List<Entry> oxygenTimeEntries = new ArrayList<>();
    private List<Entry> piTimeEntries = new ArrayList<>();


    /** 计算某个月有多少天 */
    private int getDaysInMonth(Date date) {

        // A null date returns 0 and leaves year and monthIndex untouched; styleChart then falls
        // back to a 30-day axis.
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                //设置其它数据的同时，设置月
                year = calendar.get(Calendar.YEAR);
                monthIndex = calendar.get(Calendar.MONTH);
                // getActualMaximum follows the calendar, so February gives 28 or 29 and other
                // months give 30 or 31.
                return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private long toMillis(int year, int month, int day, int hour, int min, int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts from the current time. set overwrites every field down to
        // seconds, and milliseconds are zeroed next so equal arguments always give equal results.
        calendar.set(year, month, day, hour, min, seconds);
        //毫秒数设置为0
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private LineDataSet createDataSet(List<Entry> entries, int color) {

        LineDataSet dataSet = new LineDataSet(entries, "");
        // Both series use the left axis because styleChart disables the right one.
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        //线
        dataSet.setColor(color);
        dataSet.setLineWidth(3f);
        //点
        dataSet.setDrawValues(false);
        //面积
        dataSet.setDrawFilled(false);
        //圆圈
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(color);
        dataSet.setDrawCircleHole(true);//显示空心
        dataSet.setCircleColorHole(activity.getResources().getColor(R.color.oxygen_bg_white));
        // A 2.5 hole inside a 4.5 circle leaves a ring of the line color around a white centre.
        dataSet.setCircleRadius(4.5f);
        dataSet.setCircleHoleRadius(2.5f);

        dataSet.setHighlightEnabled(false);// 高亮特性

        return dataSet;

    }


    private void drawPiChart(float maxDay, List<Entry> pis) {

        // maxDay is reapplied on each draw because addData may have set it after styleChart fixed
        // the first axis range.
        piChart.getXAxis().setAxisMaximum(maxDay);

        // With no PI readings an empty LineData replaces the old one, so the chart shows no points
        // and the blank no-data text.
        if (pis == null || pis.size() < 1) {

            List<ILineDataSet> lineDataSets = new ArrayList<>();
            LineData lineData = new LineData(lineDataSets);
            piChart.setData(lineData);
            piChart.invalidate();
        } else {
            LineDataSet piDataSet = createDataSet(pis, activity.getResources().getColor(R.color.oxygen_data_chart_pi));
            List<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(piDataSet);

            LineData lineData = new LineData(lineDataSets);
            piChart.setData(lineData);
            piChart.invalidate();
        }

    }

    public void drawPulseOxygenChart(float maxDay, List<Entry> pulses, List<Entry> oxygens) {

        pulseChart.getXAxis().setAxisMaximum(maxDay);

        // Both lists must be non-empty; if either is missing, neither line is drawn.
        if (pulses == null || oxygens == null || pulses.size() < 1 || oxygens.size() < 1) {

            List<ILineDataSet> lineDataSets = new ArrayList<>();
            LineData lineData = new LineData(lineDataSets);
            pulseChart.setData(lineData);
            pulseChart.invalidate();
        } else {
            LineDataSet pulseDataSet = createDataSet(pulses, activity.getResources().getColor(R.color.oxygen_data_chart_pulse));
            LineDataSet oxygenDataSet = createDataSet(oxygens, activity.getResources().getColor(R.color.oxygen_data_chart_oxygen));

            List<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(pulseDataSet);
            // Data sets draw in list order, so the oxygen line sits on top of the pulse line.
            lineDataSets.add(oxygenDataSet);

            LineData lineData = new LineData(lineDataSets);
            pulseChart.setData(lineData);
            pulseChart.invalidate();
        }

    }

    /**
     * Type 1 sends the pulse and oxygen timestamp lists and type 2 sends PI. The x range runs from
     * midnight of day 1 to 23:59:59 of day maxDay in year and monthIndex.
     */
    private void openBigChart(int type) {

        Intent intent = new Intent(activity, BDKOxygenDataChartBigActivity.class);
        intent.putExtra("oxygen_chart_type", type);

        intent.putExtra("oxygen_chart_xmin", toMillis(year, monthIndex, 1, 0, 0, 0));
        intent.putExtra("oxygen_chart_xmax", toMillis(year, monthIndex, maxDay, 23, 59, 59));

        if (type == 1) {
            //脉率和血氧
            intent.putParcelableArrayListExtra("oxygen_chart_pulse_value", (ArrayList<Entry>) pulseTimeEntries);
            intent.putParcelableArrayListExtra("oxygen_chart_oxygen_value", (ArrayList<Entry>) oxygenTimeEntries);
        } else if (type == 2) {
            //pi
            intent.putParcelableArrayListExtra("oxygen_chart_pi_value", (ArrayList<Entry>) piTimeEntries);
        }

        activity.startActivity(intent);
    }

    private void addData(BDKOxygenData data) {

        // A record whose measure time does not parse to a date is skipped entirely.
        Date date = DateUtil.parseDateTimeToDate(data.getMeasure_time());
        if (date != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int pYear = calendar.get(Calendar.YEAR);
            // year and monthIndex follow each parsed record, so openBigChart uses the month of the
            // last dated reading.
            if (this.year != pYear) {
                this.year = pYear;
            }

            int pMonth = calendar.get(Calendar.MONTH);
            if (this.monthIndex != pMonth) {
                this.monthIndex = pMonth;
            }

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);

            // maxDay below minDay means it is still 0, because readArguments could not derive it.
            // The first dated record then supplies the month length, and getDaysInMonth rewrites
            // year and monthIndex from that same date.
            if (maxDay < minDay) {
                maxDay = getDaysInMonth(date);
            }

            // For a reading on day 15 at 14:30:05, x is 15 here, and x is that instant in
            // milliseconds in the time lists below.
            pulseEntries.add(new Entry(day, data.getPulse()));
            oxygenEntries.add(new Entry(day, data.getOxygen()));
            piEntries.add(new Entry(day, data.getPi()));

            // Rebuilt through toMillis rather than taken from the date, so milliseconds are zero.
            long time = toMillis(pYear, pMonth, day, hour, min, seconds);
            pulseTimeEntries.add(new Entry(time, data.getPulse()));
            oxygenTimeEntries.add(new Entry(time, data.getOxygen()));
            piTimeEntries.add(new Entry(time, data.getPi()));
        }
    }

    /**
     * initViews calls this before any data arrives, so it fixes the axes from the minDay and
     * maxDay known at that moment and installs an empty LineData.
     */
    private void styleChart(final LineChart lineChart) {

        // background color
        lineChart.setDrawGridBackground(false);

        // disable description text
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("");

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // Touch stays enabled while drag and scale are off, so the small charts never pan or zoom.
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        // disable right y-axis(we have left y-axis)
        lineChart.getAxisRight().setEnabled(false);

        // animate calls also postInvalidate(), no need to call it manually
        lineChart.animateXY(0, 750);

        // get the legend
        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        // Asks for up to 7 x labels without forcing that exact count.
        xAxis.setLabelCount(7, false);
        //放在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //不需要线
        xAxis.setDrawGridLines(false);
        //显示轴线
        xAxis.setDrawAxisLine(true);
        //不跳过第一个和最后的
        xAxis.setAvoidFirstLastClipping(false);
        //字体大小
        xAxis.setTextSize(12f);
        xAxis.setAxisLineColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        xAxis.setAxisLineWidth(0.5f);
        //最小当月最小天数，最大当月最大天数
        xAxis.setAxisMinimum(minDay);
        // When no month length is known, the axis still spans days 1 to 30.
        if (maxDay == 0) {
            //当月最大天数是0的话，假定月为30天
            xAxis.setAxisMaximum(30);
        } else {
            xAxis.setAxisMaximum(maxDay);
        }


        xAxis.setTextColor(Color.rgb(71, 71, 71));

        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Day numbers below 10 are zero-padded, so 5 becomes "05" and 12 stays "12". The
                // int cast truncates any fractional axis position.
                if (value < 10) {
                    return "0" + (int) value;
                } else {
                    return (int) value + "";
                }
            }
        });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();

        leftAxis.setLabelCount(10, false);

        //虚线
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setGridColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        //限值线在后面
        leftAxis.setDrawLimitLinesBehindData(true);
        //左侧字体大小
        leftAxis.setTextSize(12f);
        leftAxis.setAxisLineColor(activity.getResources().getColor(R.color.oxygen_data_chart_line));
        leftAxis.setAxisLineWidth(0.5f);

        leftAxis.setTextColor(Color.rgb(71, 71, 71));


        // The chart id selects the fixed value range: 60–120 for pulse and oxygen, 0–20 for PI.
        // Readings outside it fall off the visible area.
        if (lineChart.getId() == R.id.oxygen_data_chart1) {
            leftAxis.setAxisMinimum(60);
            leftAxis.setAxisMaximum(120);
        } else {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(20);
        }

        // An empty LineData rather than none, so the chart is blank until loadMonthData draws real
        // data.
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    private void readArguments() {
        Intent intent = getIntent();
        if (intent != null) {

            // "-01" is appended to this string both here and in the request, which turns a
            // year-month value into the first day of that month.
            month = intent.getStringExtra("oxygen_data_month");

            if (month != null) {
                // Besides returning the day count, getDaysInMonth also sets year and monthIndex
                // from the parsed date.
                maxDay = getDaysInMonth(DateUtil.parseDateToDate(month + "-01"));
            }
        }
    }

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.oxygen_data_chart_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.bo_data_title));

        TextView monthTV = (TextView) findViewById(R.id.oxygen_data_second_title);

        // The subtitle is the month string followed by the data title, or blank when there is no
        // month.
        monthTV.setText(TextUtils.isEmpty(month) ? "" : month + activity.getString(R.string.bo_data_title));


        pulseChart = (LineChart) findViewById(R.id.oxygen_data_chart1);
        // Chart clicks go to onClick, which maps this chart to big-chart type 1.
        pulseChart.setOnClickListener(this);
        styleChart(pulseChart);

        piChart = (LineChart) findViewById(R.id.oxygen_data_chart2);
        piChart.setOnClickListener(this);
        styleChart(piChart);
    }

    private void loadMonthData() {

        // Without a network the charts keep the empty state set by styleChart.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }

        OkGo.post("http://oxygen-api.example:8133/webs/app_jk/oximeter/ysj_cx.jsp")
                .tag(this)
                .params("userid", UserIdProvider.getUserId(activity))
                .params("month", month + "-01")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response1) {

                        String json = response.trim();

                        LogUtils.debug(simpleName, "获取这个月的所有血氧数据:" + json);

                        // A blank reply is reported as a network error, while "false" below is
                        // reported as a failed request.
                        if (TextUtils.isEmpty(json)) {
                            //网络异常，无数据
                            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                            return;
                        }

                        if (json.equals("false")) {
                            //操作失败
                            ToastUtil.showToast(activity.getString(R.string.tip_bo_data_request_fail));
                            return;
                        }

                        try {
                            // A reply that is not a JSON array throws here and lands in the catch,
                            // which shows the request-fail toast.
                            JsonArray array = new JsonParser().parse(json).getAsJsonArray();

                            for (JsonElement element : array) {
                                BDKOxygenData data = new Gson().fromJson(element, BDKOxygenData.class);
                                if (data != null) {
                                    addData(data);
                                } else {
                                    // A null element stops processing before anything is drawn;
                                    // entries already added stay in the lists but are never shown.
                                    return;
                                }
                            }

                            //至此获取到所有数据并画图
                            drawPulseOxygenChart(maxDay, pulseEntries, oxygenEntries);
                            // Drawing happens only once the whole array has been read, using the
                            // maxDay that addData may have updated.
                            drawPiChart(maxDay, piEntries);

                        } catch (Exception e) {
                            e.printStackTrace();

                            ToastUtil.showToast(activity.getString(R.string.tip_bo_data_request_fail));

                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));

                    }
                });
    }


    @Override
    public void onClick(View v) {

        // The left button closes the screen; the chart ids map to big-chart types 1 and 2 as
        // openBigChart expects.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.oxygen_data_chart1) {
            //1为脉率和血氧
            openBigChart(1);
        } else if (v.getId() == R.id.oxygen_data_chart2) {
            //2为pi
            openBigChart(2);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_oxygen_data_chart_activity);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary),0);

        // Order matters: month and maxDay must be known before initViews sets the subtitle and
        // x-axis, and loadMonthData needs both month and the styled charts.
        readArguments();

        initViews();

        loadMonthData();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a month request still in flight so its callback does not draw into a destroyed
        // activity.
        OkGo.getInstance().cancelTag(this);
    }
}
