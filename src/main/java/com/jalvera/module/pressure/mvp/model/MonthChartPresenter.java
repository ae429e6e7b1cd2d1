/*
 * Works out the user's current monthly period, anchored on the day of month of a stored start
 * date, then reads that period's blood pressure records and hands a summary plus chart series to a
 * ChartDataSink. start() runs the load synchronously on the caller's thread, and getMonthCalendar
 * supplies the period boundaries. Axis limits and point x values use the same offset and division
 * by 1000, so they share one scale.
 */
package com.jalvera.module.pressure.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.database.BloodPressureRepository;
import com.jalvera.module.pressure.mvp.presenter.ChartDataSink;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthChartPresenter {
    private Context context;
    private ChartDataSink chartView;
    private BloodPressureRepository repository;

    public MonthChartPresenter(Context context, ChartDataSink chartView) {
        this.context = context;
        this.chartView = chartView;
        repository = new BloodPressureRepository(context);
    }

    /**
     * 获取某月日历，如果该月不存在该日，取该月最大日
     *
     * @param month  月从0开始
     */
    private Calendar getMonthCalendar(int year, int month, int patDay) {
        // Only one step outside 0..11 is wrapped into the neighbouring year, which is enough for
        // the current month plus or minus one.
        if (month < 0) {
            month = 11;
            --year;
        }
        if (month > 11) {
            month = 0;
            ++year;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1, 0, 0, 0);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Calendar is lenient, so a day the month lacks rolls over: month 1 with patDay 31 and 28
        // days becomes day 3 of month 2, and the check below clamps it back to day 28, keeping the
        // zeroed time fields.
        calendar.set(year, month, patDay, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int m = calendar.get(Calendar.MONTH);
        if (m > month || (m == 0 && month == 11))
            calendar.set(year, month, max);
        return calendar;
    }

    private void loadMonthChart() {
        /* 1 获取用户的对应日*/
        String dStart = PrefsUtil.getStringOrNull(context, PressureNavigator.getUserId(context) + "_xyb_start_date");
        // A missing, empty or "false" preference falls back to today, so today's day of month
        // becomes the anchor.
        if (TextUtils.isEmpty(dStart) || dStart.equals("false"))
            dStart = DateUtil.formatDateOnly(System.currentTimeMillis());
        Calendar cStart = Calendar.getInstance();
        cStart.setTime(DateUtil.parseDateToDate(dStart));
        int startDay = cStart.get(Calendar.DATE);
        LogUtils.log("MonthChartModel", "用户的对应日是：" + startDay + "号");

        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        int maxDayOfMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        LogUtils.log("MonthChartModel", "今天是：" + DateUtil.formatMonthDay(today.getTimeInMillis()));

        /* 2 确定起始日*/
        Calendar calStart;
        // Example with anchor 15: on the 20th the period runs from this month's 15th to next
        // month's 14th, and on the 10th from last month's 15th to this month's 14th. The middle
        // case is an anchor later than today on the month's last day, e.g. anchor 31 on the 30th
        // of a 30-day month, and it starts from today itself.
        if (startDay <= dayOfMonth)
            // 从本月对应日的零点开始，直到下月对应日前一天的23点59分59秒
            calStart = getMonthCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), startDay);
        else if (dayOfMonth >= maxDayOfMonth)
            calStart = today;  // 当月的最后一天，则起始日调整为当天
        else
            calStart = getMonthCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, startDay);

        long currentMonthStart = calStart.getTimeInMillis();
        LogUtils.log("MonthChartModel", "曲线起始日是：" + DateUtil.formatDateOnly(currentMonthStart));

        /* 3 获取结束日*/
        Calendar calEnd;
        // Each branch takes the anchor day in the month after the start's month; the day before
        // it, at 23:59:59, ends the period.
        if (startDay <= dayOfMonth)
            calEnd = getMonthCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, startDay);
        else if (dayOfMonth >= maxDayOfMonth)
            calEnd = getMonthCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, startDay);
        else
            calEnd = getMonthCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), startDay);
        // Calendar.add carries across month and year boundaries, e.g. day 1 of month 0 becomes day
        // 31 of month 11 of the previous year.
        calEnd.add(Calendar.DAY_OF_MONTH, -1);  //向前一天
        calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DATE), 23, 59, 59);

        long currentMonthEnd = calEnd.getTimeInMillis();
        LogUtils.log("MonthChartModel", "曲线结束日是：" + DateUtil.formatDateOnly(currentMonthEnd));

        // 图表横轴为距 2010-01-01 00:00（东八区）的秒数
        List<BDKPressureSingleData> items = repository.queryByRange(PressureNavigator.getUserId(context), currentMonthStart, currentMonthEnd, 1000, 1000);
        // With no records the counts are zero and both charts get empty series, but the x range is
        // still sent so the axes span the whole period.
        if (items.size() < 1) {
            chartView.setSummary(DateUtil.formatChineseDate(currentMonthStart),
                    DateUtil.formatChineseDate(currentMonthEnd), "0", "0", "0");
            chartView.setDoubleChartData(
                    ((currentMonthStart - 1262275200000L) / 1000L),
                    ((currentMonthEnd - 1262275200000L) / 1000L),
                    new ArrayList<Entry>(), new ArrayList<Entry>());

            chartView.setSingleChartData(
                    ((currentMonthStart - 1262275200000L) / 1000L),
                    ((currentMonthEnd - 1262275200000L) / 1000L),
                    new ArrayList<Entry>());
        } else {
            int size = items.size();
            // Summary order is start date, end date, total count, the count from a second query
            // over the same range with arguments 135 and 85, then the total minus that count.
            int hyperCount = repository.queryByRange(PressureNavigator.getUserId(context), currentMonthStart, currentMonthEnd, 135, 85).size();
            chartView.setSummary(DateUtil.formatChineseDate(currentMonthStart),
                    DateUtil.formatChineseDate(currentMonthEnd),
                    String.valueOf(size), String.valueOf(hyperCount), String.valueOf(size - hyperCount));

            ArrayList<Entry> sEntries = new ArrayList<>();
            ArrayList<Entry> dEntries = new ArrayList<>();
            ArrayList<Entry> pEntries = new ArrayList<>();
            // Each record adds a point at the same x to three parallel lists: systolic and
            // diastolic for the double chart, pulse for the single chart.
            for (int i = 0; i < items.size(); i++) {
                long dateTime = ((items.get(i).getStamp() - 1262275200000L) / 1000L);
                int systole = items.get(i).getSystole();
                int diastole = items.get(i).getDiastole();
                int pulse = items.get(i).getPulse();

                sEntries.add(new Entry(dateTime, systole));
                dEntries.add(new Entry(dateTime, diastole));
                pEntries.add(new Entry(dateTime, pulse));
            }
            chartView.setDoubleChartData(
                    ((currentMonthStart - 1262275200000L) / 1000L),
                    ((currentMonthEnd - 1262275200000L) / 1000L),
                    sEntries, dEntries);

            chartView.setSingleChartData(
                    ((currentMonthStart - 1262275200000L) / 1000L),
                    ((currentMonthEnd - 1262275200000L) / 1000L),
                    pEntries);
        }
    }

    public void start() {
        loadMonthChart();
    }

    /**
     * Holds no resources to release; MonthChartPagePresenter calls it from detachView.
     */
    public void stop() {

    }
}
