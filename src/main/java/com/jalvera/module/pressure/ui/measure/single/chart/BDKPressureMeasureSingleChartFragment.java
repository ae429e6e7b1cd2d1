/*
 * Shows a period of blood-pressure and heart-rate readings as two line charts plus a row of
 * summary counts. onCreate builds a MonthChartPagePresenter and passes this fragment as its
 * ChartDataListener. onCreateView binds the text views and styles both charts. The three listener
 * callbacks then fill them: onDualEntriesReady draws the systolic and diastolic lines,
 * onEntriesReady draws heart rate, and onStringsReady writes the date range and counts. The
 * callbacks write into views created in onCreateView, so those views must exist first. Tapping
 * either chart opens BDKPressureMeasureSingleChartBigActivity with a chart_type of 1 or 2.
 */
package com.jalvera.module.pressure.ui.measure.single.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.mvp.presenter.impl.MonthChartPagePresenter;
import com.jalvera.module.pressure.callback.ChartDataListener;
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

public class BDKPressureMeasureSingleChartFragment extends BaseFragment implements ChartDataListener {
	
	private LineChart bloodPressureChart;
	private LineChart heartRateChart;
	
	private TextView monthText;
	private TextView totalCountText;
	private TextView normalCountText;
	private TextView abnormalCountText;
	
	/**
	 * These are static, so the x-range and entry lists last written by any instance are held at
	 * class level and outlive the fragment; each callback overwrites its share of them before
	 * drawing.
	 */
	public static float xMin;
	public static float xMax;
	public static ArrayList<Entry> systoleEntries;
	public static ArrayList<Entry> diastoleEntries;
	public static ArrayList<Entry> heartRateEntries;
	
	/**
	 * Created in onCreate and detached in onDestroyView; refresh needs it to be non-null.
	 */
	private BasePresenter presenter;
	
	/**
	 * Caches the four summary TextViews that onStringsReady writes into.
	 */
	private void bindTextViews(View view) {
		monthText = (TextView)view.findViewById(R.id.txt_month);
		totalCountText = (TextView)view.findViewById(R.id.txt_chart_total_count);
		normalCountText = (TextView)view.findViewById(R.id.txt_chart_normal);
		abnormalCountText = (TextView)view.findViewById(R.id.txt_chart_abnormal);
	}

	public static BDKPressureMeasureSingleChartFragment newInstance(){
		BDKPressureMeasureSingleChartFragment fragment = new BDKPressureMeasureSingleChartFragment();
		return fragment;
	}
	
	/**
	 * Styles the blood-pressure chart: no description or no-data text, and drag, scale, pinch and
	 * highlighting turned off. The right axis is hidden, the left axis is fixed from 30 to 240,
	 * and a click opens the enlarged chart with chart_type 1.
	 */
	private void setupBloodPressureChart(View view) {
		bloodPressureChart = (LineChart)view.findViewById(R.id.chart_1);
		bloodPressureChart.setDrawGridBackground(false);
		bloodPressureChart.getDescription().setEnabled(false);
		
		// An empty no-data text makes an empty chart show blank rather than a placeholder message.
		bloodPressureChart.setNoDataText("");
		
		// no description text
		bloodPressureChart.setDescription(null);
		
		// enable touch gestures
		bloodPressureChart.setTouchEnabled(true);
		bloodPressureChart.setDragEnabled(false);
		bloodPressureChart.setScaleEnabled(false);
		bloodPressureChart.setPinchZoom(false);
		
		bloodPressureChart.getAxisRight().setEnabled(false);
		// the animation
		bloodPressureChart.animateXY(0, 750);
		bloodPressureChart.setHighlightPerTapEnabled(false);
		bloodPressureChart.setHighlightPerDragEnabled(false);
		
		bloodPressureChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BDKPressureMeasureSingleChartBigActivity.class);
				// chart_type 1 tells the enlarged view that the tap came from the blood-pressure
				// chart; the heart-rate chart sends 2.
				intent.putExtra("chart_type", 1);
				startActivity(intent);
			}
		});
		
		Legend l = bloodPressureChart.getLegend();
		// modify the legend ...
		l.setTextSize(14f);
		l.setTextColor(Color.rgb(71, 71, 71));
		
		l.setXEntrySpace(25f);
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
		
		XAxis xAxis = bloodPressureChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setLabelRotationAngle(-30f);
		xAxis.setAvoidFirstLastClipping(false);
		
		YAxis leftAxis = bloodPressureChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines 
		// Fixed bounds keep the scale the same whatever the data; setLabelCount(8, false) asks for
		// about eight labels without forcing exactly eight.
		leftAxis.setAxisMinimum(30f);
		leftAxis.setAxisMaximum(240f);
		leftAxis.setLabelCount(8, false);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		leftAxis.setDrawLimitLinesBehindData(true);
	}
	
/**
 * Mirrors the blood-pressure setup, with the same fixed 30 to 240 left axis, but the legend is
 * explicitly enabled and a click sends chart_type 2.
 */
private void setupHeartRateChart(View view) {
		
		heartRateChart = (LineChart)view.findViewById(R.id.chart_2);
		heartRateChart.setDrawGridBackground(false);
		heartRateChart.setNoDataText("");
		
		// no description text
		heartRateChart.setDescription(null);
		
		// enable touch gestures
		heartRateChart.setTouchEnabled(true);
		heartRateChart.setDragEnabled(false);
		heartRateChart.setScaleEnabled(false);
		heartRateChart.setPinchZoom(false);
		
		heartRateChart.getAxisRight().setEnabled(false);		
		// the animation
		heartRateChart.animateXY(0, 750);
		heartRateChart.setHighlightPerTapEnabled(false);
		heartRateChart.setHighlightPerDragEnabled(false);
		
		heartRateChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BDKPressureMeasureSingleChartBigActivity.class);
				intent.putExtra("chart_type", 2);
				startActivity(intent);
			}
		});
		
		Legend l = heartRateChart.getLegend();
		l.setTextSize(14f);
		l.setTextColor(Color.rgb(71, 71, 71));
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
		
		
		l.setEnabled(true);
		
		XAxis xAxis = heartRateChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setLabelRotationAngle(-30f);
		xAxis.setAvoidFirstLastClipping(false);
		
		YAxis leftAxis = heartRateChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines 
		leftAxis.setAxisMinimum(30f);
		leftAxis.setAxisMaximum(240f);
		leftAxis.setLabelCount(8, false);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		// limit lines are drawn behind data (and not on top)
		leftAxis.setDrawLimitLinesBehindData(true);
	}	

	/**
	 * Draws the heart-rate line. The axis bounds and date formatter are set before the empty
	 * check, so even with no readings the axis spans xmin to xmax with date labels. A null or
	 * empty list replaces any earlier data with a LineData holding no sets, which clears the old
	 * line.
	 */
	@Override
	public void onEntriesReady(float xmin, float xmax, ArrayList<Entry> heartRates) {
		this.xMin = xmin;
		this.xMax = xmax;
		this.heartRateEntries = heartRates;
		
		// Each callback builds its own formatter, captured by the axis formatter below; labels
		// show month and day.
		final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		
		XAxis xAxis = heartRateChart.getXAxis();
		xAxis.setAxisMinimum(xMin);;
		xAxis.setAxisMaximum(xMax);;
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			
	        // The float is cast to long before multiplying, so fractional seconds are dropped:
	        // 86400.7 becomes 86400 seconds, which is 86400000 ms past the base.
	        @Override
	        public String getFormattedValue(float value, AxisBase axis) {
	        	// x values are seconds since 2010-01-01 00:00 (UTC+8)
	        	return sdf.format((long) value * 1000L + 1262275200000L);
	        }
	    });

		
		if (heartRates == null || heartRates.size() < 1) {
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			LineData data = new LineData(dataSets);
			heartRateChart.setData(data);
			heartRateChart.invalidate();
			return;
		}
		
		// A single set on the left axis, with one colour for line, dots and fill, no value labels
		// and solid dots.
		LineDataSet set1 = new LineDataSet(heartRates, activity.getString(R.string.bp_measure_month_heart_rate));
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setColor(0xFF769AE1);
		set1.setCircleColor(0xFF769AE1);
		set1.setFillColor(0xFF769AE1);
		set1.setDrawValues(false);
		set1.setDrawFilled(false);
		set1.setDrawCircles(true);
		set1.setLineWidth(2f);
		set1.setDrawCircleHole(false);
		
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1); // add the datasets
		
		// create a data object with the datasets
		LineData data = new LineData(dataSets);
		
		// set data
		heartRateChart.setData(data);
		// Animating again replays the 750 ms vertical reveal for the new data, with no horizontal
		// animation.
		heartRateChart.animateXY(0, 750);
		heartRateChart.invalidate();
	}

	/**
	 * Draws the systolic and diastolic lines together. Both lists must be non-null and non-empty;
	 * if either one is missing, the whole chart is cleared even when the other has readings. The
	 * axis is set up before that check, as in onEntriesReady.
	 */
	@Override
	public void onDualEntriesReady(float xmin, float xmax,
			ArrayList<Entry> systoles, ArrayList<Entry> diastoles) {
		this.xMin = xmin;
		this.xMax = xmax;
		this.systoleEntries = systoles;
		this.diastoleEntries = diastoles;
		
		final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		
		XAxis xAxis = bloodPressureChart.getXAxis();
		xAxis.setAxisMinimum(xMin);;
		xAxis.setAxisMaximum(xMax);;
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			
	        @Override
	        public String getFormattedValue(float value, AxisBase axis) {
	        	// x values are seconds since 2010-01-01 00:00 (UTC+8)
	        	return sdf.format((long) value * 1000L + 1262275200000L);
	        }
	    });

		
		if (systoles == null || diastoles == null 
				|| systoles.size() < 1 || diastoles.size() < 1) {
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			LineData data = new LineData(dataSets);
			bloodPressureChart.setData(data);
			bloodPressureChart.invalidate();
			return;
		}
		
		int i = 0;
		
		// high systolic values are marked red
		List<Integer> circleColors1 = new ArrayList<Integer>();
		// One colour per entry in entry order, since setCircleColors matches colour i to point i.
		// For example, systoles of 140 and 120 give red and then the line colour; 135 itself
		// counts as high.
		for (i = 0; i < systoles.size(); i++) {
			if (systoles.get(i).getY() >= 135f) {
				circleColors1.add(0xFFFF0000);
			} else {
				circleColors1.add(0xFF79C7FF);
			}
		}
		
		// high diastolic values are marked red
		List<Integer> circleColors2 = new ArrayList<Integer>();
		for (i = 0; i < diastoles.size(); i++) {
			// The diastolic threshold is 85 and inclusive: a reading of 85 turns red, while 84
			// keeps the green line colour.
			if (diastoles.get(i).getY() >= 85f) {
				circleColors2.add(0xFFFF0000);
			} else {
				circleColors2.add(0xFF8DDFB2);
			}
		}
		
		// For the systolic set, the line and fill share one colour while each dot takes its colour
		// from circleColors1; values and per-set highlighting are off. The diastolic set below is
		// built the same way with its own colour list.
		LineDataSet set1 = new LineDataSet(systoles, activity.getString(R.string.bp_measure_month_systole));
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setColor(0xFF79C7FF);
		set1.setCircleColors(circleColors1);
		set1.setFillColor(0xFF79C7FF);
		set1.setDrawValues(false);
		set1.setDrawFilled(false);
		set1.setDrawCircles(true);
		set1.setLineWidth(2f);
		set1.setDrawCircleHole(false);
		set1.setHighlightEnabled(false);
		
		LineDataSet set2 = new LineDataSet(diastoles, activity.getString(R.string.bp_measure_month_diastole));
		set2.setAxisDependency(YAxis.AxisDependency.LEFT);
		set2.setColor(0xFF8DDFB2);
		set2.setCircleColors(circleColors2);
		set2.setFillColor(0xFF8DDFB2);
		set2.setDrawValues(false);
		set2.setDrawFilled(false);
		set2.setDrawCircles(true);
		set2.setLineWidth(2f);
		set2.setDrawCircleHole(false);
		set2.setHighlightEnabled(false);
		
		
		// Systolic is added first, so it is drawn first and listed first in the legend.
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1); // add the datasets
		dataSets.add(set2);
		
		// create a data object with the datasets
		LineData data = new LineData(dataSets);
		
		// set data
		bloodPressureChart.setData(data);
		bloodPressureChart.animateXY(0, 750);
		bloodPressureChart.invalidate();
	}
	
	/**
	 * Expects at least five strings in order: start date, end date, total count, normal count and
	 * abnormal count; fewer throws ArrayIndexOutOfBoundsException. The two dates are joined as
	 * "start - end" in the month label.
	 */
	@Override
	public void onStringsReady(String... text) {
		// 统计数据
		String startDate = text[0];
		String endDate = text[1];
		String totalCount = text[2];
		String normalCount = text[3];
		String abnormalCount = text[4];
		
		monthText.setText(startDate + " - " + endDate);
		totalCountText.setText(totalCount);
		normalCountText.setText(normalCount);
		abnormalCountText.setText(abnormalCount);
	}
	
	/**
	 * Asks the presenter to reload, so it only works after onCreate has built the presenter.
	 */
	public void refresh() {
		presenter.loadData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		presenter = new MonthChartPagePresenter(activity, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bdk_pressure_measure_single_chart_fragment, null);
		
		bindTextViews(view);
		
		// Both charts are styled here before any data arrives, so the callbacks only set axis
		// ranges and data.
		setupBloodPressureChart(view);
		setupHeartRateChart(view);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The presenter is detached together with the view, because the callbacks write into views
		// that are now gone.
		presenter.detachView();
	}


}
