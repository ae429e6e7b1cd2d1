/*
 * Shows one saved fetal heart-rate record passed in the launching intent. Summary figures go to
 * the digital board, every other heart-rate sample is plotted on a line chart, and fetal-movement
 * marks become chart highlights. An optional audio file is played through a bound music service.
 * Setup in onCreate runs view initialisation first, then intent reading, which fills the chart
 * lists and starts the service binding. The play button starts a background ticker thread that
 * only sleeps and posts messages, while the main-thread handler moves a highlight along the curve
 * one entry per tick; curve playback and audio playback are driven independently.
 */
package com.jalvera.module.fetal.ui.care;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.BitmapUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.utils.StringUtils;
import com.jalvera.lib.common.wechat.WXApiManager;
import com.jalvera.lib.common.widgets.ShareDialog;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.TxData;
import com.jalvera.module.fetal.widgets.TXDigitalBoard;
import com.jalvera.module.fetal.widgets.TXMusicView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 本地关注详情数据
 */

public class TXCareDetailActivity extends BaseActivity implements View.OnClickListener {

    private LineChart chart;
    private TXDigitalBoard digitalBoard;
    private TextView additionText;
    private TXMusicView musicView;
    private ImageView playButton;

    /**
     * Record read from the intent; populateData copies its strings into the fields below.
     */
    private TxData txData;

    private MusicService musicService;
    private boolean serviceBound = false;

    /**
     * Raw heart-rate and movement strings are kept so the chart click can pass them unchanged to
     * the large-chart screen.
     */
    private String fhrData;
    private String fmData;
    private String audioPath;
    private String dataId;
    /**
     * Parsed heart-rate samples; entries holds only the even-indexed ones, and colors holds one
     * color per entry in the same order, so colors.get(i) belongs to entries.get(i).
     */
    private List<Integer> fhrValues = new ArrayList<>();
    private ArrayList<Entry> entries = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();


    /**
     * Written on the main thread and read by the ticker thread, hence volatile; the thread field
     * lets a replaced ticker notice it is no longer current and exit.
     */
    private volatile boolean playing;
    private volatile Thread playbackThread;
    /**
     * 当前播放点位
     */
    private int position = 0;
    /**
     * Delay between ticks, set by startPlayback as 500 ms divided by the speed, so speed 1
     * advances two entries per second.
     */
    private long intervalMs = 500L;

    /**
     * Created on the main thread, so handleMessage and therefore advancePlayback run on the main
     * thread, where the chart may be touched.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds the activity only weakly so queued tick messages do not keep a finished activity
     * alive; messages arriving after it is collected are dropped.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<TXCareDetailActivity> activityRef;

        ActivityHandler(TXCareDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TXCareDetailActivity activity = activityRef.get();
            if (null != activity) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Only message 0, the playback tick, is handled; other codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                advancePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Ticker loop: sleeps, then posts tick 0. It ends when playing turns false or when
     * startPlayback has installed a newer thread, so a replaced ticker stops posting.
     */
    private Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            while (playing && Thread.currentThread() == playbackThread) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rechecked after the sleep because startPlayback may have replaced the thread
                // meanwhile; without it an old and a new ticker could both post ticks and double
                // the speed.
                if (Thread.currentThread() == playbackThread) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };


    /**
     * Speed divides 500 ms, e.g. speed 2 gives 250 ms per entry. Position is not reset here, so a
     * stopped playback resumes where it stopped.
     */
    private void startPlayback(int speed) {
        intervalMs = 500L / speed;
        playing = true;
        playbackThread = new Thread(playbackRunnable);
        playbackThread.start();
    }

    /**
     * Only clears the flag; the ticker exits after its current sleep, and any tick already posted
     * is ignored by advancePlayback.
     */
    private void stopPlayback() {
        playing = false;
    }

    /**
     * Fetal-movement highlights built in setupChartData, kept so they can be restored after
     * playback, because highlighting the playback point replaces them.
     */
    private List<Highlight> highlights = new ArrayList<>();

    /**
     * 进步播放
     */
    private void advancePlayback() {
        // Ticks that arrive after stopPlayback are ignored here.
        if (playing) {
            // With no entries there is nothing to play, so the flag is dropped and the ticker
            // ends.
            if (null != entries && entries.size() >= 1) {
                // Incremented before highlighting, so the first tick lands on x = 1 rather than 0.
                position++;
                Logger.log("TXCareMeasureDetailActivity", "曲线正在播放=====当前位置:" + position + "=====数据总数量:" + entries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
                // Highlights x = position on the first data set. Because callListener is true,
                // onValueSelected shows that entry's value on the digital board; this also
                // replaces the movement highlights.
                chart.highlightValue(position, 0, true);

                // End reached, e.g. with 900 entries on the tick that makes position 900: the
                // flag, position, button and view are reset to the start and the movement
                // highlights restored.
                if (position >= entries.size()) {
                    playing = false;
                    position = 0;
                    playButton.setSelected(false);
                    chart.moveViewToX(0);
                    chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
                    return;
                }

                // Once the point passes 300, the 360-wide view scrolls so the point stays 300
                // entries from its left edge; e.g. position 450 shows x 150 to 510.
                if (position > 300) {
                    chart.moveViewToX(position - 300);
                }
            } else {
                playing = false;
            }
        }
    }

    /**
     * 播放录音
     */
    private void playMusic() {
        // Does nothing until the service has connected.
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
     * 微信分享
     */
    private void shareToWeChat() {
        // The shared link carries this record's data id as its query value.
        final String webpageUrl = "http://www.share.example:8133/webs/app_webview/txb/sjxq_fx.jsp?dataid=" + dataId;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_tx_share_logo);
        // The 150x150 scaled copy is kept and the full decoded bitmap recycled; the copy becomes
        // the message thumbnail bytes.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例社区";
        msg.description = "这是您本次监护的胎心数据！";
        msg.thumbData = BitmapUtils.toByteArray(thumbBmp, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction string made unique per share with the current time.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        // One request object is shared by both buttons; each sets its own scene just before
        // sending. If the app is not installed or does not support the API, a failure toast is
        // shown instead.
        ShareDialog shareDialog = new ShareDialog(this, getLayoutInflater().inflate(R.layout.bdk_activity_tx_data_detail, null), new ShareDialog.OnShareClickListener() {
            @Override
            public void onWeChatFriendClick() {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI()) {
                    WXApiManager.getApi().sendReq(req);
                } else {
                    ToastUtils.show("微信分享失败啦！");
                }
            }

            @Override
            public void onWeChatMomentsClick() {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI()) {
                    WXApiManager.getApi().sendReq(req);
                } else {
                    ToastUtils.show("微信分享失败啦！");
                }
            }
        });
        shareDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_data_detail);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Screen stays on while this record is displayed, including during curve playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must exist before readIntentData, which writes into them.
        initViews();
        readIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindMusicService ran, since unbindService rejects a connection that was
        // never bound.
        if (serviceBound) {
            unbindMusicService();
        }
        // Lets the ticker thread exit after its current sleep.
        playing = false;
        fhrValues.clear();
        entries.clear();
        colors.clear();
    }

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        if ("sq".equals("sq")) {
            titleView.setRightImageButton(R.color.transparent, R.mipmap.bdk_share_white, this);
        }
        titleView.setTitle(context.getString(R.string.tx_care_measure_detail_title));

        initDigitalBoard();
        initChart();
        initMusicView();
    }

    private void initDigitalBoard() {
        digitalBoard = (TXDigitalBoard) findViewById(R.id.txDigitalBoard);
        digitalBoard.hideSettingsAndEnergy();
    }

    private void initChart() {
        chart = (LineChart) findViewById(R.id.chart);
        chart.setDrawGridBackground(false);

        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");
        // Touch stays on for the click listener below, while drag, zoom and tap highlighting are
        // off, so highlights come only from playback and movement marks.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);

        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);

        chart.setHighlightPerTapEnabled(false);// 不显示Highlight
        chart.setHighlightPerDragEnabled(false);// 不显示Highlight

        // Fires for code-made highlights that request the listener, i.e. each playback tick; a
        // cleared selection shows "--".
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

        // Opens the large chart with the raw strings rather than the parsed lists.
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TXCareDetailActivity.this, TXCareBigChartActivity.class);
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
        // Label color has zero alpha, so x labels are invisible while the grid and axis line stay.
        xAxis.setTextColor(0x00ffffff);
        // Seven labels are forced, spacing the grid lines evenly across the visible range.
        xAxis.setLabelCount(7, true);

        /** Y轴 */
        LimitLine ll1 = new LimitLine(120);
        // Dashed reference lines at 120 and 160 on the left axis, drawn behind the curve.
        ll1.setLineColor(Color.GRAY);
        ll1.setLineWidth(2.0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.enableDashedLine(10f, 10f, 0f);

        LimitLine ll2 = new LimitLine(160);
        ll2.setLineColor(Color.GRAY);
        ll2.setLineWidth(2.0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll2.setTextSize(10f);
        ll2.enableDashedLine(10f, 10f, 0f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        // Fixed y range 60 to 210; zero samples fall below the minimum and are also made
        // transparent by populateData.
        leftAxis.setAxisMaximum(210f);
        leftAxis.setAxisMinimum(60f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    private void initMusicView() {
        additionText = (TextView) findViewById(R.id.txt_addition);

        musicView = (TXMusicView) findViewById(R.id.txMusicView);
        musicView.setOnPlayClickListener(new TXMusicView.OnPlayClickListener() {
            @Override
            public void onPlayToggled(boolean isPlay) {
                if (isPlay) {
                    playMusic();
                } else {
                    pauseMusic();
                }
            }

            @Override
            public void onProgressSeek(int position) {
                musicService.seekTo(position);
            }
        });

        playButton = (ImageView) findViewById(R.id.img_play);
        // The play button drives curve playback through onClick, not the audio.
        playButton.setOnClickListener(TXCareDetailActivity.this);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // Without the record nothing can be shown, so the screen closes after a toast.
        txData = (TxData) intent.getSerializableExtra("key_tx_data");
        if (null == txData) {
            ToastUtils.show("数据丢失，请返回重试！");
            finish();
            return;
        }

        populateData();
    }

    private void populateData() {
        int avg = txData.getAverage();
        int duration = txData.getTotalTime();
        int fm = txData.getFmCount();
        String time = txData.getStartTime();
        this.fhrData = txData.getFhrData();
        this.fmData = txData.getFmData();
        this.audioPath = txData.getAudioPath();
        String text = txData.getAudioText();
        this.dataId = txData.getDataId();

        digitalBoard.restoreState(avg, duration, fm, time);

        // With no heart-rate string the chart gets no data and the play button is hidden, so
        // playback cannot start.
        if (!TextUtils.isEmpty(fhrData)) {
            /** 设置曲线图数据 */
            fhrValues = StringUtils.toIntegerList(fhrData);

            for (int i = 0; i < fhrValues.size(); i++) {
                int value = fhrValues.get(i);

                // Keeps only samples at even indices 0, 2, 4 and so on; e.g. 10 samples give 5
                // entries with x 0 to 4, and entries.size() supplies the next x.
                if ((i + 1) % 2 != 0) {
                    entries.add(new Entry(entries.size(), value));

                    // Positive samples are drawn opaque. A zero or negative sample gets a
                    // transparent color and also turns the previous entry transparent; e.g. 140,
                    // 0, 150 end as transparent, transparent, opaque, so the line is hidden on
                    // both sides of the gap.
                    if (value > 0) {
                        colors.add(0xfff83863);
                    } else {
                        if (colors.size() > 0) {
                            int lastIndex = colors.size() - 1;
                            int lastColor = colors.get(lastIndex);

                            if (lastColor != 0x00f83863) {
                                colors.set(lastIndex, 0x00f83863);
                            }
                        }

                        colors.add(0x00f83863);
                    }
                }
            }
            setupChartData();
        } else {
            playButton.setVisibility(View.GONE);
        }

        /** 设置文字内容 */
        if (!TextUtils.isEmpty(text)) {
            additionText.setText(text);
            additionText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            additionText.setVisibility(View.INVISIBLE);
        }

        /** 设置音频 */
        if (TextUtils.isEmpty(audioPath)) {
            // No path hides the player entirely.
            musicView.setVisibility(View.GONE);
        } else {
            File audioFile = new File(audioPath);
            // The service is bound only for an existing regular file; otherwise the player is left
            // as it is. It is shown later, from onPrepared.
            if (audioFile.isFile() && audioFile.exists()) {
                bindMusicService();
            }
        }
    }

    private void setupChartData() {
        LineDataSet set1;

        // The first set draws the curve with per-entry colors and carries the playback highlight.
        set1 = new LineDataSet(entries, "FHR bpm");
        set1.setColors(colors);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        set1.setDrawFilled(false);
        set1.setFormLineWidth(2f);
        set1.setCircleRadius(2f);
        // 高亮线的颜色
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(0xff037bff);
        set1.setHighlightLineWidth(1.5f);

        set1.setDrawHorizontalHighlightIndicator(false);

        // The second set shares the same entries but is fully transparent; it carries the
        // fetal-movement highlights with its own highlight color and width.
        LineDataSet set2 = new LineDataSet(entries, "FHR bpm");
        set2.setColor(0x00f83863);
        set2.setDrawCircles(false);
        set2.setLineWidth(2f);
        set2.setDrawCircleHole(false);
        set2.setDrawValues(false);
        set2.setDrawFilled(false);
        set2.setFormLineWidth(2f);
        set2.setCircleRadius(2f);
        // 高亮线的颜色
        set2.setHighlightEnabled(true);
        set2.setHighLightColor(0xff2cabaf);
        set2.setHighlightLineWidth(1.0f);

        set2.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);

        LineData data = new LineData(dataSets);
        chart.setData(data);

        // Marks are skipped for an empty string or "none". Each value is halved to match the
        // halved x scale, e.g. mark 41 goes to x 20, and is placed on the second data set.
        // Unparseable items are skipped.
        if (!TextUtils.isEmpty(fmData) && !fmData.equals("none")) {
            String[] split = fmData.split(",");
            highlights.clear();
            for (int i = 0; i < split.length; i++) {
                try {
                    int value = Integer.parseInt(split[i]) / 2;
                    highlights.add(new Highlight(value, 1, 0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        }

        /** 设置X轴最大值，按360点取整 */
        XAxis xAxis = chart.getXAxis();
        // X maximum is entries plus 60, rounded up to a multiple of 360; e.g. 700 entries give 760
        // and a maximum of 1080, while 660 entries give exactly 720.
        int count = entries.size() + 60;
        int val = count / 360;
        int max;
        if (count % 360 > 0) {
            val += 1;
            max = val * 360;
        } else {
            max = val * 360;
        }
        xAxis.setAxisMaximum(max);

        // Minimum and maximum are both 360, so exactly 360 x units are visible and longer records
        // are scrolled by playback.
        chart.setVisibleXRangeMinimum(360);
        chart.setVisibleXRangeMaximum(360);
        chart.invalidate();
    }

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        // serviceBound is set right away so onDestroy unbinds even if the connection has not yet
        // arrived.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void unbindMusicService() {
        unbindService(serviceConnection);
        musicService = null;
        serviceBound = false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before prepare so it is in place when preparation reports back.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            musicService = binder.getService();
            musicService.setOnMusicListener(musicCallback);

            musicService.prepare(audioPath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Also cleared on unbind; play and pause then do nothing.
            musicService = null;
        }
    };

    /**
     * 音频播放回调
     */
    MusicService.OnMusicListener musicCallback = new MusicService.OnMusicListener() {

        @Override
        public void onPrepared() {
            musicView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(final int position, int duration) {
            musicView.setPlayProcess(position, duration);

            // Audio stops and the player resets when less than 1000 of the duration remains or at
            // least 99% has played; e.g. duration 60000 and position 59400 give 99. With duration
            // 0 and a non-negative position the first test is already true, so the division is not
            // reached.
            if ((duration - position) < 1000 || position * 100 / duration >= 99) {
                musicService.stop();
                musicView.reset();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_imgBtn) {// 微信分享
            shareToWeChat();
        } else if (v.getId() == R.id.img_play) {
            // The selected state is the playback state: selecting starts curve playback at speed
            // 1, deselecting stops it, and advancePlayback deselects it when the curve ends.
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                startPlayback(1);
            } else {
                stopPlayback();
            }
        }
    }
}
