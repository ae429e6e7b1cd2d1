/*
 * Shows one stored fetal monitoring record, which arrives as a serialized intent extra. The
 * summary goes to the digital board, the heart-rate string becomes a colored line chart, the
 * movement string becomes chart highlights, and a local audio file, if present, is played through
 * a bound MusicService. onCreate must build all views in initTitle before loadData binds data into
 * them. The play button starts a background thread that posts ticks to WeakHandler on the main
 * thread. On each tick advancePlayback highlights the next entry, and the chart's value-selected
 * listener then shows that value on the board.
 */
package com.jalvera.module.fetal.ui.care;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.BDKFetalDetailData;
import com.jalvera.module.fetal.widgets.BDKFetalDigitalBoard;
import com.jalvera.module.fetal.widgets.BDKFetalMusicBoard;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BDKFetalCareDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the entry highlighted during playback. It is incremented before highlighting, so
     * the first tick lands on entry 1, and it returns to 0 once the last entry is passed.
     */
    private int playPosition = 0;
    /**
     * The play thread reads this before every sleep. startPlayback sets it to 500 / speed, so
     * speed 1 gives one tick every 500 ms.
     */
    private long playIntervalMs = 500; //播放数据的时间间隔
    /**
     * Written on the main thread and read by the play thread, hence volatile. Setting it false
     * ends the thread's loop at its next check.
     */
    private volatile boolean playing; //正在播放中
    /**
     * The loop compares itself against this field, so assigning a new thread makes any older
     * thread exit instead of sending duplicate ticks.
     */
    private volatile Thread playThread; // 当前播放线程

    // 胎心数据
    private List<Integer> fhrValues = new ArrayList<>();
    private String fhrData;//胎心数据
    private String fmData;//胎动数据  示例：空白时或为： none
    private String audioPath;
    private String dataId;

    // chart
    private LineChart chart;
    /**
     * One entry per kept heart-rate sample, with x equal to the entry's position, so chart x
     * values run 0, 1, 2 … without gaps.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Parallel to entries: index i holds the line color for entry i, one of two values chosen by
     * whether the sample is positive.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * Movement markers parsed in setupChartData. They are kept so that advancePlayback can restore
     * them after a playback run replaces them.
     */
    private List<Highlight> highlights = new ArrayList<>();

    // UI
    private BDKFetalDigitalBoard digitalBoard;
    private BDKFetalMusicBoard musicBoard;
    private TextView additionText;
    private ImageView playButton;

    private BDKFetalDetailData detailData;

    /**
     * Null until onServiceConnected, and again after disconnect or unbind. resumeMusic and
     * pauseMusic check for null for this reason.
     */
    private MusicService musicService;
    /**
     * Guards onDestroy so that unbindService is only called after bindMusicService has run.
     */
    private boolean serviceBound = false;

    private IWXAPI wxApi;

    /**
     * Holds the activity weakly, so queued tick messages do not keep a destroyed activity
     * reachable.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread and posts a tick to the main thread every playIntervalMs
            // until playing turns false or a newer playback thread replaces it. Chart work happens
            // only in the handler, never on this thread.
            while(playing && Thread.currentThread() == playThread) {
                try {
                    Thread.sleep(playIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep, so a stop or replacement that happens mid-sleep
                // sends no extra tick.
                if (playing && Thread.currentThread() == playThread) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.LocalBinder, so the service is expected to run in
            // this process.
            musicService = ((MusicService.LocalBinder) service).getService();
            musicService.setProgressListener(musicListener);

            // The audio is prepared only once the binder arrives. The music board becomes visible
            // only when onPrepared reports back.
            musicService.prepareSource(audioPath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initTitle();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped when no audio file was found, because bindService was never called
        // in that case.
        if (serviceBound) {
            unbindMusicService();
        }
        // Stops the play thread at its next loop check.
        playing = false;
        fhrValues.clear();
        entries.clear();
        colors.clear();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        TitleView titleView = (TitleView) findViewById(R.id.fetal_care_detail_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightImageButton(R.color.fetal_transparent, R.mipmap.bdk_share_white, this);
        titleView.setTitle(activity.getString(R.string.tx_care_measure_detail_title));

        // These run before loadData in onCreate, so chart, boards and play button exist when
        // bindDetailData writes to them.
        initDigitalBoard();
        initChart();
        initMusicBoard();
    }

    /**
     * 初始化数据栏
     */
    private void initDigitalBoard() {
        digitalBoard = (BDKFetalDigitalBoard) findViewById(R.id.txDigitalBoard);
        digitalBoard.hideSettings();
    }

    /**
     * 初始化图表
     */
    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        chart.getAxisRight().setEnabled(false);
        // With tap and drag highlighting off, the value-selected listener fires only for
        // highlights made in code, which during playback is advancePlayback.
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Called with the entry that advancePlayback highlights, so the board shows the
                // current heart rate while the curve plays.
                digitalBoard.setFhr(String.valueOf((int)e.getY()));
            }

            @Override
            public void onNothingSelected() {
                digitalBoard.setFhr("--");
            }
        });

        // 点击图表打开完整曲线
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-curve screen with the raw, undecoded heart-rate and movement
                // strings rather than the parsed entries.
                Intent intent = new Intent(BDKFetalCareDetailActivity.this, BDKFetalCareChartActivity.class);
                intent.putExtra("intent_key_fhr", fhrData);
                intent.putExtra("intent_key_fm", fmData);
                startActivity(intent);
            }
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setEnabled(true);
        xAxis.setTextColor(0xFFFFFF);
        xAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        xAxis.setLabelCount(7, true);

        // the min and max limit line
        LimitLine limitLine110 = new LimitLine(110f);
        limitLine110.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        limitLine110.setLineWidth(2f);
        limitLine110.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine110.setTextSize(10f);
        limitLine110.enableDashedLine(15, 15, 0);
        LimitLine limitLine160 = new LimitLine(160f);
        limitLine160.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        limitLine160.setLineWidth(2f);
        limitLine160.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine160.setTextSize(10f);
        limitLine160.enableDashedLine(15, 15, 0);

        // make self define y limit line.
        YAxis yAxis = chart.getAxisLeft();
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(limitLine110);
        yAxis.addLimitLine(limitLine160);

        // These use createLimitLine, which gives solid grey lines, unlike the dashed lines at 110
        // and 160 above.
        yAxis.addLimitLine(createLimitLine(70f));
        yAxis.addLimitLine(createLimitLine(80f));
        yAxis.addLimitLine(createLimitLine(100f));
        yAxis.addLimitLine(createLimitLine(130f));
        yAxis.addLimitLine(createLimitLine(140f));
        yAxis.addLimitLine(createLimitLine(170f));
        yAxis.addLimitLine(createLimitLine(190f));
        yAxis.addLimitLine(createLimitLine(200f));

        yAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        // A fixed 60–210 range keeps every limit line, from 70 to 200, on screen whatever the data
        // values are.
        yAxis.setAxisMaximum(210f);
        yAxis.setAxisMinimum(60f);
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawLimitLinesBehindData(true);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * 初始化音乐播放器
     */
    private void initMusicBoard() {
        additionText = (TextView) findViewById(R.id.txt_addition);
        musicBoard = (BDKFetalMusicBoard) findViewById(R.id.txMusicView);
        musicBoard.setOnPlayClickListener(new BDKFetalMusicBoard.OnPlayListener() {
            @Override
            public void onSeek(int percent) {
                // The music board is visible only after onPrepared, which fires after the service
                // has connected and been stored here.
                musicService.seekToPercent(percent);
            }

            @Override
            public void onPlayToggled(boolean playing) {
                if (playing) {
                    resumeMusic();
                } else {
                    pauseMusic();
                }
            }
        });

        playButton = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener(this);
    }

    /**
     * 加载图表数据
     */
    private void loadData() {
        // Without this extra nothing can be shown. The early return after finish keeps
        // bindDetailData from running with null data.
        detailData = (BDKFetalDetailData) getIntent().getSerializableExtra("key_tx_data");
        if (detailData == null) {
            ToastUtil.showToast("数据丢失，请返回重试！");
            finish();
            return;
        }

        wxApi = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();

        // bind data
        bindDetailData();
    }

    /**
     * 绑定详情数据
     */
    private void bindDetailData() {
        int totalFm = detailData.getFmCount();
        int averageFhr = detailData.getAverage();
        int duration = detailData.getTotalTime();
        String time = detailData.getStartTime();
        fmData = detailData.getFmData();
        fhrData = detailData.getFhrData();
        audioPath = detailData.getAudioPath();
        String desc = detailData.getAudioText();
        dataId = detailData.getDataId();

        // 绑定概要数据
        digitalBoard.setSummary(averageFhr, duration, totalFm, time);

        // 绑定图表数据
        if (!TextUtils.isEmpty(fhrData)) {
            // 只取奇数位置的数据作为曲线点
            fhrValues = CodecUtil.splitIntList(fhrData);
            // The loop keeps positions 1, 3, 5 … (indexes 0, 2, 4 …). For example [140, 141, 0, 0,
            // 150] yields entries (0,140), (1,0), (2,150).
            for (int fhrIndex = 0; fhrIndex < fhrValues.size(); fhrIndex++) {
                int value = fhrValues.get(fhrIndex);
                int currentIndex = fhrIndex + 1;
                if (currentIndex % 2 != 0) {
                    entries.add(new Entry(entries.size(), value));
                    // A positive sample gets the first color. A non-positive sample gets the
                    // second color, and the previous entry is switched to it too, so the segment
                    // leading into the gap uses the gap color.
                    if (value > 0) {
                        colors.add(-509853);
                    } else {
                        if (colors.size() > 0) {
                            int lastColor = colors.get(colors.size() - 1);
                            if (lastColor != 16267363) {
                                colors.set(colors.size() - 1, 16267363);
                            }
                        }
                        colors.add(16267363);
                    }
                }
            }
            // bind data to chart
            setupChartData();
        } else {
            // With no heart-rate data there is nothing to play back, so the play button is hidden.
            playButton.setVisibility(View.GONE);
        }

        // 绑定附加数据
        if (!TextUtils.isEmpty(desc)) {
            additionText.setText(desc);
            additionText.setVisibility(View.VISIBLE);
        } else {
            additionText.setVisibility(View.INVISIBLE);
        }

        // 绑定音频文件
        if (TextUtils.isEmpty(audioPath)) {
            musicBoard.setVisibility(View.GONE);
        } else {
            File localFile = new File(audioPath);
            // bindMusicService runs only for an existing regular file. If the path is set but the
            // file is missing, the music board keeps its layout visibility.
            if (localFile.isFile() && localFile.exists()) {
                bindMusicService();
            }
        }
    }

    private void setupChartData() {
        LineDataSet fhDataSet = new LineDataSet(entries, "FHR bpm");
        fhDataSet.setColors(colors);
        fhDataSet.setDrawCircles(false);
        fhDataSet.setLineWidth(2f);
        fhDataSet.setDrawCircleHole(false);
        fhDataSet.setDrawValues(false);
        fhDataSet.setDrawFilled(false);
        fhDataSet.setFormLineWidth(2f);
        fhDataSet.setCircleRadius(2f);
        fhDataSet.setHighlightEnabled(true);
        fhDataSet.setHighLightColor(-16548865);
        fhDataSet.setHighlightLineWidth(1.5f);
        fhDataSet.setDrawHorizontalHighlightIndicator(false);

        // A second data set built on the same entries list. Movement highlights are attached by
        // data set index, which makes them render separately from the heart-rate highlight.
        LineDataSet fmDataSet = new LineDataSet(entries, "FHR bpm");
        fmDataSet.setColor(16267363);
        fmDataSet.setDrawCircles(false);
        fmDataSet.setLineWidth(2f);
        fmDataSet.setDrawCircleHole(false);
        fmDataSet.setDrawValues(false);
        fmDataSet.setDrawFilled(false);
        fmDataSet.setFormLineWidth(2f);
        fmDataSet.setCircleRadius(2f);
        fmDataSet.setHighlightEnabled(true);
        fmDataSet.setHighLightColor(-13849681);
        fmDataSet.setHighlightLineWidth(1f);
        fmDataSet.setDrawHorizontalHighlightIndicator(false);

        List<ILineDataSet> dataSetList = new ArrayList<>();
        dataSetList.add(fhDataSet);
        dataSetList.add(fmDataSet);

        // draw initial data set
        LineData initialData = new LineData(dataSetList);
        chart.setData(initialData);

        // set highlights
        if (!TextUtils.isEmpty(fmData) && !fmData.equals("none")) {
            String[] arrays = fmData.split(",");
            highlights.clear();
            for (int i = 0; i < arrays.length; i++) {
                try {
                    int ts = Integer.parseInt(arrays[i]);
                    // Movement positions count raw samples, but entries keep only every second
                    // one, so halving maps a sample to its entry: raw 37 becomes 18.
                    ts = ts / 2;
                    highlights.add(new Highlight(ts, 1, 0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            Highlight[] array = highlights.toArray(new Highlight[highlights.size()]);
            chart.highlightValues(array);
        }

        // 一屏显示360个点
        int dataSize = (entries.size() + 0);
        int secondSize = 360;
        // Rounds the axis up to a whole number of 360-point screens. For example, 500 entries
        // gives 500/360 = 1 with remainder 140, so size 2 and max 720. 360 entries gives exactly
        // 360.
        int size = dataSize / secondSize;
        if (dataSize % secondSize > 0) {
            size += 1;
        }
        int max = secondSize * size;  // 最大点数为360的倍数
        chart.getXAxis().setAxisMaximum(max);
        // Setting the same minimum and maximum fixes the view at 360 points, and moveViewToX in
        // advancePlayback scrolls it.
        chart.setVisibleXRangeMinimum(360f);
        chart.setVisibleXRangeMaximum(360f);
        chart.invalidate();
    }

    private void startPlayback(int speed) {
        playing = true;
        // Replacing playThread makes any thread still running from an earlier start leave its
        // loop.
        playThread = new Thread(playRunnable);
        playThread.start();
        playIntervalMs = 500 / speed;
    }

    private void stopPlayback() {
        playing = false;
    }

    private void advancePlayback() {
        if(playing) {
            // With no entries, playback turns itself off on the first tick.
            if (entries == null || entries.size() < 1) {
                playing = false;
            } else {
                playPosition++;

                LogUtils.log("BDKFetalCareMeasureCareDetailActivity", "曲线正在播放=====当前位置:" + playPosition+"=====数据总数量:" + entries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
                // The last argument fires the chart listener, which copies this entry's value to
                // the digital board.
                chart.highlightValue(playPosition, 0, true);
                // Once past the last entry, playback resets: it stops, unselects the button,
                // scrolls back to the start and redraws the saved movement highlights in place of
                // the playback highlight.
                if (playPosition >= entries.size()) {
                    playing = false;
                    playPosition = 0;
                    playButton.setSelected(false);
                    chart.moveViewToX(0);

                    Highlight[] array = highlights.toArray(new Highlight[highlights.size()]);
                    chart.highlightValues(array);
                } else if (playPosition > 360) {
                    // Keeps the playing point at the right edge of the 360-point window: at
                    // position 400 the view starts at x 40.
                    int moveToValue = playPosition - 360;
                    chart.moveViewToX(moveToValue);   // 超过一屏后，曲线随播放位置滚动
                }
            }
        }
    }

    private void resumeMusic() {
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
     * 分享到微信
     */
    private void shareToWeChat() {
        String url = "http://www.fetal-share.example:8133/webs/app_webview/txb/sjxq_fx.jsp?dataid=" + dataId;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_fetal_share_logo);
        // The scaled copy is a new bitmap, so the decoded original is recycled straight away. The
        // scaled one is passed to bmpToByteArray with true.
        Bitmap scaleThumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webPage);
        message.title = "安心孕育社区";
        message.description = "这是您本次监护的胎心数据！";
        message.thumbData = BitmapUtils.bmpToByteArray(scaleThumb, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string includes the current time, which keeps it different for each
        // share.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;

        BottomPopup popup = new BottomPopup(this, getWindow().getDecorView(), new BottomPopup.ShareListener() {
            @Override
            public void onWeixinClick() {
                // Both buttons reuse the same request and set only the scene before sending.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                if (wxApi.isWXAppInstalled()) {
                    wxApi.sendReq(req);
                } else {
                    ToastUtil.showToast("微信分享失败啦！");
                }
            }

            @Override
            public void onWeixinFriendsClick() {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (wxApi.isWXAppInstalled()) {
                    wxApi.sendReq(req);
                } else {
                    ToastUtil.showToast("微信分享失败啦！");
                }
            }
        });
        popup.showAtBottom();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Set right after bindService is called, without waiting for the connection, so onDestroy
        // unbinds even if the service never connected.
        serviceBound = true;
    }

    private void unbindMusicService() {
        unbindService(serviceConnection);
        musicService = null;
        serviceBound = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_imgBtn) {
            shareToWeChat();

        } else if (v.getId() == R.id.img_play) {
            // The button's selected state holds the play state. Toggling it first decides whether
            // this click starts or stops playback.
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                // Speed 1 gives the base 500 ms interval per point.
                startPlayback(1);
            } else {
                stopPlayback();
            }
        }
    }

    private void handlePlayMessage(Message msg) {
        switch(msg.what) {
            // What 0 is the only message the play thread sends.
            case 0:
                advancePlayback();
                break;
        }
    }

    MusicService.ProgressListener musicListener = new MusicService.ProgressListener() {

        @Override
        public void onPrepared() {
            // The board is shown only once the service reports the source is ready, so seek and
            // play cannot reach an unprepared player.
            musicBoard.setVisibility(View.VISIBLE);

        }

        @Override
        public void onProgress(int time, int total) {
            musicBoard.setPlayProcess(time, total);
            // Resets a little before the true end: with total 60000, time 59100 gives 900 ms left,
            // which is under 1000. Time 59500 is also at 99%.
            if((total - time) < 1000 || ((time * 100) / total) >= 99) {
                musicService.resetToStart();
                musicBoard.resetPlayButton();
            }
        }
    };

    private static final class WeakHandler extends Handler {

        private final WeakReference<BDKFetalCareDetailActivity> activityRef;

        WeakHandler(BDKFetalCareDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BDKFetalCareDetailActivity activity = activityRef.get();
            // If the activity has already been collected, late ticks are dropped.
            if (activity != null) {
                activity.handlePlayMessage(msg);
            }
        }
    }

    private LimitLine createLimitLine(float limit) {
        LimitLine line = new LimitLine(limit);
        line.setLineColor(activity.getResources().getColor(R.color.fetal_grey_lighter));
        line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        // Zero dash lengths make these solid grey grid lines, unlike the dashed 110 and 160 lines.
        line.enableDashedLine(0,0,0);
        return line;
    }
}
