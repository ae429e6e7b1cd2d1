/*
 * Shows a finished fetal heart monitoring session that arrives through the launching Intent, and
 * lets the user replay it, add a note, and upload or save it. loadIntentData fills the fields and
 * turns the heart-rate string into chart entries with per-point colors. It then calls drawChart,
 * which also marks movement points as highlights. A background ticker thread posts messages to a
 * weak-referenced Handler, so updateProgress moves a highlight along the chart on the main thread.
 * The buttons go through checkUpload, an optional entitlement check in checkPermission, then
 * uploadData, which sends any audio file before the measurement and stores a local record on
 * success.
 */
package com.jalvera.module.fetal.ui.care.measure.care;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DataUtils;
import com.jalvera.lib.common.util.Logger;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widgets.AlertDialogBuilder;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.TXServiceData;
import com.jalvera.module.fetal.data.TxData;
import com.jalvera.module.fetal.db.TxDataStore;
import com.jalvera.module.fetal.user.UserInfoHelper;
import com.jalvera.module.fetal.widgets.TXDigitalBoard;
import com.jalvera.module.fetal.widgets.TXMusicView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TXCareMeasureDetailActivity extends BaseActivity implements View.OnClickListener {

	private TXDigitalBoard digitalBoard;
	private ImageView playImage;
	private EditText additionInput;
	private Button uploadButton, saveButton, abandonButton;
	private LineChart chart;
	private TXMusicView musicView;
	private MediaPlayer mediaPlayer;

	/**
	 * Session summary values read once in loadIntentData; uploadFhrData sends them to the server
	 * and copies them into the saved TxData.
	 */
	private int average;
	private int totalTime;
	private int fmCount;
	private String startTime;
	private int pregnantCount;
	private String fhrData;
	private String fmData;
	private String audioPath;
	private String audioName;
	private String series;

	private MusicService musicService;
	private boolean bound = false;

	/**
	 * Every raw heart-rate sample parsed from fhrData, including the ones that are not plotted.
	 */
	private List<Integer> fhrValues = new ArrayList<>();

	/**
	 * Plotted points with x equal to their list index; colors is kept parallel, so colors.get(i)
	 * styles entries.get(i).
	 */
	private ArrayList<Entry> entries = new ArrayList<>();
	private List<Integer> colors = new ArrayList<>();
	/**
	 * Entry index currently highlighted by playback; it goes back to 0 when playback reaches the
	 * end.
	 */
	private int position = 0;
	/**
	 * Shared between the ticker thread and the main thread, hence volatile; clearing it ends the
	 * ticker loop after its current sleep.
	 */
	private volatile boolean playing;
	/**
	 * Identifies the one live ticker; when a new thread is started and stored here, any older
	 * thread sees it is no longer current and stops.
	 */
	private volatile Thread tickerThread;
	private long interval = 500;
	/**
	 * Fetal-movement highlights built in drawChart, kept so they can be shown again after
	 * playback, because chart.highlightValue replaces them.
	 */
	private List<Highlight> highlights = new ArrayList<>();

	/**
	 * Holds the activity only weakly, so queued tick messages or delayed runnables do not keep a
	 * finished activity reachable.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);
	private static final class ActivityHandler extends Handler {
		private final WeakReference<TXCareMeasureDetailActivity> activityRef;
		ActivityHandler(TXCareMeasureDetailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			TXCareMeasureDetailActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleTick(msg);
			}
		}
	}
	/**
	 * Message 0 is the only tick the ticker sends; any other what value is ignored.
	 */
	private void handleTick(Message msg) {
		switch (msg.what) {
			case 0:
				updateProgress();
				break;
		}
	}

	/**
	 * Runs off the main thread: it sleeps for interval milliseconds, then asks the handler to
	 * advance playback, repeating while playing stays true and this thread is still tickerThread.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			while (playing && Thread.currentThread() == tickerThread) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				// Checked again after the sleep so a ticker replaced during that sleep does not
				// post one extra tick.
				if (Thread.currentThread() == tickerThread) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_imgBtn) {
			finish();
		} else if (v.getId() == R.id.img_play) {
			// The play image's selected state doubles as the play/pause flag; updateProgress
			// clears it when playback ends.
			playImage.setSelected(!playImage.isSelected());
			if (playImage.isSelected()) {
				startTicker(1);
			} else {
				stopTicker();
			}
		} else if (v.getId() == R.id.btn_upload) {
			// Type 1 means upload for review and type 2 means save; checkUpload only applies the
			// duration, movement and entitlement checks to type 1.
			checkUpload(1);
		} else if (v.getId() == R.id.btn_save) {
			checkUpload(2);
		} else if (v.getId() == R.id.btn_abandon) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bdk_activity_tx_care_measure_detail);
		StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

		// Keeps the screen on while the chart is replayed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initViews();

		// Must run after initViews, because it writes into the digital board, chart and music view
		// that initViews looks up.
		loadIntentData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// bound is set as soon as bindService is called, so a binding made in loadIntentData is
		// released here even if the service never connected.
		if (bound) {
			unbindMusicService();
		}

		playing = false;
		// Drops pending tick messages and the delayed completion-dialog runnable posted in
		// loadIntentData.
		handler.removeCallbacksAndMessages(null);

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Cancels every OkGo request tagged with this activity, so no callback tries to show
		// dialogs after destroy.
		OkGo.getInstance().cancelTag(this);

		fhrValues.clear();
		entries.clear();
		colors.clear();
	}

	/**
	 * interval = 500 / period, so period 1 gives one chart point every 500 ms and period 2 gives
	 * one every 250 ms; a period of 0 would divide by zero.
	 */
	private void startTicker(int period) {
		playing = true;
		interval = 500 / period;
		tickerThread = new Thread(ticker);
		tickerThread.start();
	}

	private void stopTicker() {
		playing = false;
	}

	/**
	 * Runs on the main thread for each tick; it highlights the next point on data set 0, which
	 * drives the digital board through the chart's selection listener.
	 */
	private void updateProgress() {
		if (playing) {
			// With nothing plotted, playback just switches itself off.
			if (entries == null || entries.size() <1) {
				playing = false;
				return;
			} else {
				position++;
				Logger.log(TAG, "曲线正在播放=====当前位置:" + position + "=====数据总数量:" + entries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
				chart.highlightValue(position, 0, true);

				// At the end, playback resets to the start, unselects the play image, scrolls back
				// and shows the movement highlights again.
				if (position >= entries.size()) {
					playing = false;
					position = 0;

					playImage.setSelected(false);
					chart.moveViewToX(0);
					chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
				} else if (position > 300) {
					chart.moveViewToX(position - 300);
				}
			}

		}
	}

	private void playMusic() {
		if (musicService != null) {
			musicService.play();
		}
	}

	private void pauseMusic() {
		if (musicService != null) {
			musicService.pause();
		}
	}

	/**
	 * Order matters: initChart must run before bindViews and loadIntentData, which rely on chart
	 * and digitalBoard being set.
	 */
	private void initViews() {
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
		titleView.setTitle(mContext.getString(R.string.tx_care_measure_title));

		initDigitalBoard();

		initChart();

		bindViews();
	}

	private void initDigitalBoard() {
		digitalBoard = (TXDigitalBoard) findViewById(R.id.txDigitalBoard);
		digitalBoard.hideAllSettings();
	}

	private void bindViews() {
		playImage = (ImageView) findViewById(R.id.img_play);
		additionInput = (EditText) findViewById(R.id.et_addition);
		uploadButton = (Button) findViewById(R.id.btn_upload);
		saveButton = (Button) findViewById(R.id.btn_save);
		abandonButton = (Button) findViewById(R.id.btn_abandon);
		musicView = (TXMusicView) findViewById(R.id.txMusicView);

		playImage.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		abandonButton.setOnClickListener(this);
		// Seek and play/pause from the music view are forwarded to the bound MusicService; before
		// it connects, both are ignored.
		musicView.setOnPlayClickListener(new TXMusicView.PlayClickListener() {
			@Override
			public void onProgressSeek(int progress) {
				if (musicService != null) {
					musicService.seekTo(progress);
				}
			}

			@Override
			public void onPlayToggled(boolean playing) {
				if (playing) {
					playMusic();
				} else {
					pauseMusic();
				}
			}
		});
	}

	private void initChart() {
		chart = (LineChart) findViewById(R.id.chart);
		chart.setDrawGridBackground(false);
		chart.getDescription().setEnabled(false);

		chart.setDescription(null);
		chart.setNoDataText("");

		// Touch, drag, zoom and tap highlighting are all off, so highlights change only through
		// code: playback and the movement marks.
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleXEnabled(false);
		chart.setScaleYEnabled(false);
		chart.setPinchZoom(false);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		chart.setHighlightPerTapEnabled(false);
		chart.setHighlightPerDragEnabled(false);
		// Shows the y value of whichever entry is highlighted on the digital board, or "--" when
		// nothing is highlighted.
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				digitalBoard.setFhr(String.valueOf((int) e.getY()));
			}

			@Override
			public void onNothingSelected() {
				digitalBoard.setFhr("--");
			}
		});

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setEnabled(true);
		// Alpha 0x00 makes the x labels fully transparent while the grid lines and axis line stay
		// visible.
		xAxis.setTextColor(0x00ffffff);
		xAxis.setLabelCount(7, true);

		// Dashed reference lines at 120 and 160 on the 60 to 210 y axis, drawn behind the data.
		LimitLine lowerLimitLine = new LimitLine(120);
		lowerLimitLine.setLineColor(Color.GRAY);
		lowerLimitLine.setLineWidth(2f);
		lowerLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		lowerLimitLine.setTextSize(10);
		lowerLimitLine.enableDashedLine(10, 10, 0);
		LimitLine upperLimitLine = new LimitLine(160);
		upperLimitLine.setLineColor(Color.GRAY);
		upperLimitLine.setLineWidth(2f);
		upperLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		upperLimitLine.setTextSize(10);
		upperLimitLine.enableDashedLine(10, 10, 0);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.removeAllLimitLines();
		leftAxis.addLimitLine(lowerLimitLine);
		leftAxis.addLimitLine(upperLimitLine);
		leftAxis.setAxisMaximum(210f);
		leftAxis.setAxisMinimum(60f);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawLimitLinesBehindData(true);

		Legend l = chart.getLegend();
		l.setEnabled(false);
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		// Missing int extras fall back to 0; missing string extras stay null and are handled by
		// the isEmpty checks below.
		average = intent.getIntExtra("intent_key_average", 0);
		totalTime = intent.getIntExtra("intent_key_totalTime", 0);
		fmCount = intent.getIntExtra("intent_key_fmCount", 0);
		startTime = intent.getStringExtra("intent_key_startTime");
		pregnantCount = intent.getIntExtra("intent_key_pregnantCount", 0);
		fhrData = intent.getStringExtra("intent_key_fhrData");
		fmData = intent.getStringExtra("intent_key_fmData");
		audioPath = intent.getStringExtra("intent_key_audioPath");
		audioName = intent.getStringExtra("intent_key_audioName");
		series = intent.getStringExtra("intent_key_series");

		digitalBoard.restoreState(average, totalTime, fmCount, startTime);
		if (!TextUtils.isEmpty(fhrData)) {
			// Replaces the empty list made at construction with the parsed one.
			fhrValues = DataUtils.parseIntList(fhrData);

			Entry entry;
			for (int i = 0; i < fhrValues.size(); i ++) {
				int value = fhrValues.get(i);

				// Only every other sample is plotted
				if ((i + 1) % 2 != 0) {
					entry = new Entry(entries.size(), value);
					entries.add(entry);

					// Opaque color for a real reading.
					if (value > 0) {
						colors.add(0xfff83863);
					} else {
						// Segments touching a zero reading are drawn transparent
						if (colors.size() > 0) {
							int lastColor = colors.get(colors.size() - 1);
							if (lastColor != 0x00f83863) {
								colors.set(colors.size() - 1, 0x00f83863);
							}
						}

						colors.add(0x00f83863);
					}

				}
			}

			drawChart();
		} else {
			// With no heart-rate data there is nothing to replay, so the play control is hidden.
			playImage.setVisibility(View.GONE);
		}
		// Both path and name are needed for the player; the service is bound only when the path
		// names an existing regular file, and the music view is made visible once the audio is
		// prepared.
		if (TextUtils.isEmpty(audioPath) || TextUtils.isEmpty(audioName)) {
			musicView.setVisibility(View.GONE);
		} else {
			File voiceFile = new File(audioPath);
			if (voiceFile.isFile() && voiceFile.exists()) {
				bindMusicService();
			}
		}

		// Only a session whose length matches TXCareMeasureActivity.careTime shows the completion
		// dialog, after a 500 ms delay, with looping music that stops when the user confirms.
		if (totalTime == TXCareMeasureActivity.careTime) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new AlertDialogBuilder(mContext)
							.builder()
							.setMessage("胎心监护已完成")
							.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									playBgMusic(false);
								}
							})
							.useSingleButton()
							.setCancelable(false)
							.show();

					playBgMusic(true);
				}
			}, 500);
		}
	}

	/**
	 * Builds two data sets over the same entries: set 0 is the visible colored curve with a blue
	 * playback highlight, and set 1 is fully transparent and only carries the movement highlights
	 * in a second color.
	 */
	private void drawChart() {
		LineDataSet dataSet1 = new LineDataSet(entries, "FHR bpm");
		dataSet1.setColors(colors);
		dataSet1.setDrawCircles(false);
		dataSet1.setLineWidth(2f);
		dataSet1.setDrawCircleHole(false);
		dataSet1.setDrawValues(false);
		dataSet1.setDrawFilled(false);
		dataSet1.setFormLineWidth(2f);
		dataSet1.setCircleRadius(2f);
		dataSet1.setHighlightEnabled(true);
		dataSet1.setHighLightColor(0xff037bff);
		dataSet1.setHighlightLineWidth(1.5f);
		dataSet1.setDrawHorizontalHighlightIndicator(false);

		LineDataSet dataSet2 = new LineDataSet(entries, "FHR bpm");
		dataSet2.setColor(0x00f83863);
		dataSet2.setDrawCircles(false);
		dataSet2.setLineWidth(2f);
		dataSet2.setDrawCircleHole(false);
		dataSet2.setDrawValues(false);
		dataSet2.setDrawFilled(false);
		dataSet2.setFormLineWidth(2f);
		dataSet2.setCircleRadius(2f);
		dataSet2.setHighlightEnabled(true);
		dataSet2.setHighLightColor(0xff2cabaf);
		dataSet2.setHighlightLineWidth(1f);
		dataSet2.setDrawHorizontalHighlightIndicator(false);

		List<ILineDataSet> lineDataSets = new ArrayList<>();
		lineDataSets.add(dataSet1);
		lineDataSets.add(dataSet2);

		LineData data = new LineData(lineDataSets);
		chart.setData(data);

		// Fetal movements are marked as highlights on the second data set
		if (!TextUtils.isEmpty(fmData) && !fmData.equals("none")) {
			String[] values = fmData.split(",");
			highlights.clear();

			for (int i = 0; i < values.length; i++) {
				try {
					int value = Integer.parseInt(values[i]);
					value = value / 2;
					highlights.add(new Highlight(value, 1, 0));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
		}

		// The x axis is rounded up to a whole number of 360-point windows after adding 60 points
		// of padding; for example, 700 entries give 760, which is 2 windows with a remainder of
		// 40, so 3 windows and a maximum of 1080.
		int showRange = 360;
		int maxShowRange = (entries.size() + 60) / showRange;
		if ((entries.size() + 60) % showRange > 0) {
			maxShowRange++;
		}
		float maxRange = maxShowRange * showRange;
		chart.getXAxis().setAxisMaximum(maxRange);
		// Setting the minimum and maximum visible range to the same value fixes the window at 360
		// points.
		chart.setVisibleXRangeMinimum(showRange);
		chart.setVisibleXRangeMaximum(showRange);

		chart.invalidate();
	}

	private void checkUpload(int type) {
		// A type 1 upload is refused for any session length other than careTime; the tip text
		// depends on whether careTime is 2400, and the upload button is greyed out for the rest of
		// this screen.
		if (type == 1 && totalTime != TXCareMeasureActivity.careTime) {
			String tip = TXCareMeasureActivity.careTime == 2400L ?
					"您的监护时间未达到40分钟" : "您的监护时间未达到20分钟";

			new AlertDialogBuilder(this)
					.builder()
					.setMessage(tip)
					.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
					.useSingleButton()
					.setCancelable(true)
					.show();

			uploadButton.setEnabled(false);
			uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
			return;
		}

		if (type == 1) {
			// No movement data asks the user to confirm before the entitlement check; declining
			// greys out the upload button.
			if (TextUtils.isEmpty(fmData) || fmData.equals("none")) {
				new AlertDialogBuilder(mContext)
						.builder()
						.setMessage("本次监护的胎动次数为零，如您确定没有胎动，请点[上传数据]，如果您不确定没有胎动，请点[不上传数据]")
						.setPositiveButton("上传数据", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkPermission(type);
							}
						})
						.setNegativeButton("不上传数据", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								uploadButton.setEnabled(false);
								uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
							}
						})
						.setCancelable(true)
						.show();
				return;
			} else {
				checkPermission(type);
				return;
			}
		}

		// Reached only for type 2, which saves without the duration, movement or entitlement
		// checks.
		uploadData(type);
	}

	/**
	 * Queries the user's remaining service entitlement before a type 1 upload; the endpoint and
	 * parameters depend on the stored login type.
	 */
	private void checkPermission(final int type) {
		GetRequest request = null;
		if (UserInfoHelper.getLoginType(mContext).equals("1")) {
			request = OkGo.get("http://www.fetal-care.example:8133/webs/app_jk/zxzc/cx_tx_yfwcs.jsp")
					.tag(this)
					.params("sqid", UserInfoHelper.getSqid(mContext), new boolean[0])
					.params("userid", UserInfoHelper.getUserId(mContext), new boolean[0])
					.params("type", UserInfoHelper.getType(mContext), new boolean[0]);
		} else {
			request = OkGo.get("http://www.fetal-care.example:8133/webs/app_jk/sq/txb/yfwcs_cx_tx.jsp")
					.tag(this)
					.params("userid", UserInfoHelper.getUserId(mContext), new boolean[0]);
		}
		request.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						String result = s.trim();
						// An empty body or the literal false means the server rejected the
						// parameters or user.
						if (TextUtils.isEmpty(result) || result.equals("false")) {
							new AlertDialogBuilder(mContext)
									.builder()
									.setMessage("上传参数不正确或非法的用户ID")
									.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
									.useSingleButton()
									.setCancelable(true)
									.show();
							return;
						}

						TXServiceData serviceData = null;
						try {
							serviceData = new Gson().fromJson(result, TXServiceData.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}

						// A body that is not valid JSON for TXServiceData ends as a network-error
						// toast.
						if (serviceData == null) {
							ToastUtils.show(mContext.getString(R.string.tip_network_error));
							return;
						}

						// Only hf equal to 1 may continue.
						if (serviceData.getHf() != 1) {
							ToastUtils.show("非法用户");
							return;
						}

						String placardAlert = serviceData.getTxlr();
						String sfms = serviceData.getSfms();
						int i = serviceData.getJxflag();

						// A specific sfms marker lets the upload go ahead at once; otherwise
						// jxflag 1 allows it, after the user confirms any txlr notice that is not
						// empty or the placeholder marker.
						if (!TextUtils.isEmpty(sfms) && sfms.equals("免费")) {
							uploadData(type);
						} else if (i == 1) {
								if (!TextUtils.isEmpty(placardAlert) && !placardAlert.equals("无")) {
									new AlertDialogBuilder(mContext)
											.builder()
											.setMessage(placardAlert)
											.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													uploadData(type);
												}
											})
											.useSingleButton()
											.setCancelable(true)
											.show();
								} else {
									uploadData(type);
								}
						} else {
							if (!TextUtils.isEmpty(placardAlert) && !placardAlert.equals("无")) {
								new AlertDialogBuilder(mContext)
										.builder()
										.setMessage(placardAlert)
										.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
										.useSingleButton()
										.setCancelable(true)
										.show();
								uploadButton.setEnabled(false);
								uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
							} else {
								new AlertDialogBuilder(mContext)
										.builder()
										.setMessage("您的胎心服务次数已用完，不能请求执诊，请及时购买")
										.setPositiveButton(mContext.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
										.useSingleButton()
										.setCancelable(true)
										.show();
								uploadButton.setEnabled(false);
								uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
							}
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						ToastUtils.show(mContext.getResources().getString(R.string.tip_network_error));
					}
				});
	}

	/**
	 * Entry point for both upload and save once checks pass; a note longer than 100 characters
	 * after trimming stops it here.
	 */
	private void uploadData(int type) {
		String addition = additionInput.getText().toString().trim();
		if (!TextUtils.isEmpty(addition) && addition.length() > 100) {
			ToastUtils.show(mContext.getString(R.string.tip_tx_measure_detail_over_100));
			return;
		}

		// When an audio path exists, the audio file is sent first and the measurement follows only
		// if that succeeds.
		if (TextUtils.isEmpty(audioPath)) {
			uploadFhrData(type);
		} else {
			uploadAudio(type);
		}
	}

	/**
	 * Sends the recorded audio as a multipart upload under the user id, with a loading dialog
	 * shown until a response or error arrives.
	 */
	private void uploadAudio(final int type) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(getResources().getString(R.string.tip_network_none));
			return;
		}

		showLoadingDialog((String) null);

		OkGo.post("http://www.fetal-care.example:8133/webs/app_jk/sq/upfile_yyht.jsp")
				.tag(this)
				.isMultipart(true)
				.params("userid", UserInfoHelper.getUserId(mContext), new boolean[0])
				.params("file", new File(audioPath))
				.execute(new StringCallback() {

					@Override
					public void onSuccess(String s, Call call, Response response) {
						dismissLoadingDialog();

						String result = s.trim();
						Log.i(TAG, "上传语音：" + result);
						if (TextUtils.isEmpty(result)) {
							ToastUtils.show(getResources().getString(R.string.tip_network_error));
						} else {
							// Only the exact body true chains into uploadFhrData.
							if (result.equals("false")) {
								ToastUtils.show(mContext.getString(R.string.tip_request_fail));
							} else if (result.equals("true")){
								uploadFhrData(type);
							}
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						dismissLoadingDialog();
						ToastUtils.show(getResources().getString(R.string.tip_network_error));
					}
				});
	}

	/**
	 * Posts the session summary, the raw heart-rate and movement strings, the note and the request
	 * type; the server replies false for failure or otherwise with an id, which is stored in the
	 * local record.
	 */
	private void uploadFhrData(final int type) {
		String txcbz = additionInput.getText().toString().trim();
		// An empty note is sent and stored as a placeholder string rather than left blank.
		if (TextUtils.isEmpty(txcbz)) {
			txcbz = "无";
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(getResources().getString(R.string.tip_network_none));
			return;
		}

		showLoadingDialog((String) null);

		// Final copy of the note so the callback can store it.
		final String audioText = txcbz;
		PostRequest request = OkGo.post("http://www.fetal-care.example:8133/webs/app_jk/sq/txb/txtdsj_up.jsp")
				.tag(this)
				.params("userid", UserInfoHelper.getUserId(mContext), new boolean[0])
				.params("clsj", startTime, new boolean[0])
				.params("clsc", String.valueOf(totalTime), new boolean[0])
				.params("txl", String.valueOf(average), new boolean[0])
				.params("c_tdcs", String.valueOf(fmCount), new boolean[0])
				.params("yz", String.valueOf(pregnantCount), new boolean[0])
				.params("txsj", fhrData, new boolean[0])
				.params("tdsj", fmData, new boolean[0])
				.params("fjwz", txcbz, new boolean[0])
				.params("qqlb", String.valueOf(type), new boolean[0]);

		// The audio reference and device series are optional parameters, sent only when present.
		if (!TextUtils.isEmpty(audioName)) {
			request.params("yy", "/txb/sounds/" + audioName, new boolean[0]);
		}
		if (!TextUtils.isEmpty(series)) {
			request.params("txb_scxh", series, new boolean[0]);
		}

		request.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						dismissLoadingDialog();

						String result = s.trim();
						Log.i(TAG, "上传胎心数据：" + result);
						if (TextUtils.isEmpty(result)) {
							ToastUtils.show(getResources().getString(R.string.tip_network_error));
						} else {
							if (result.equals("false")) {
								ToastUtils.show(mContext.getString(R.string.tip_upload_fail));
							} else {
								TxDataStore dataStore = new TxDataStore(TXCareMeasureDetailActivity.this);
								TxData txData = new TxData();

								txData.setDeviceId(series);
								txData.setUserId(UserInfoHelper.getUserId(mContext));
								txData.setDataId(result);
								txData.setStamp(System.currentTimeMillis());

								txData.setAverage(average);
								txData.setTotalTime(totalTime);
								txData.setStartTime(startTime);
								txData.setPregnantCount(String.valueOf(pregnantCount));
								txData.setFmCount(fmCount);
								txData.setFhrData(fhrData);
								txData.setFmData(fmData);
								txData.setAudioPath(audioPath);
								txData.setAudioText(audioText);
								txData.setUpload(type);

								dataStore.save(txData);

								ToastUtils.show(mContext.getString(R.string.tip_send_success));
								finish();
							}
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						dismissLoadingDialog();
						ToastUtils.show(getResources().getString(R.string.tip_network_error));
					}
				});
	}

	/**
	 * Once connected, the service gets the progress listener and loads the audio file; a
	 * disconnect only clears the reference.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.MusicBinder) service).getService();
			musicService.setOnMusicListener(musicListener);
			musicService.load(audioPath);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	};

	/**
	 * Callbacks from MusicService: preparation reveals the player and note field, and progress
	 * updates the music view.
	 */
	MusicService.OnMusicListener musicListener = new MusicService.OnMusicListener() {
		@Override
		public void onPrepared() {
			musicView.setVisibility(View.VISIBLE);
			additionInput.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgress(int currentPosition, int duration) {
			musicView.setPlayProcess(currentPosition, duration);
			// Playback is stopped and the control reset when under 1000 ms remain or 99% is
			// reached; for example, with a 60000 ms duration, 59100 ms stops because only 900 ms
			// remain.
			if (duration - currentPosition < 1000 || currentPosition * 100 / duration >= 99) {
				musicService.stop();
				musicView.resetPlayState();
			}
		}
	};

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the connection callbacks arrive later on the
	 * main thread.
	 */
	private void bindMusicService() {
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		bound = true;
	}

	private void unbindMusicService() {
		unbindService(serviceConnection);
		musicService = null;
		bound = false;
	}

	/**
	 * true releases any earlier player and starts a new looping one from the bundled tune; false
	 * stops and releases it only if it is playing.
	 */
	private void playBgMusic(boolean play) {
		if (play) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(mContext, R.raw.bdk_fetal_music);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
}
