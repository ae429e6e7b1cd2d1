/*
 * Shows one saved fetal monitoring record, taken from the launching intent, as a summary board, a
 * heart-rate line chart, an optional audio player and an optional analysis panel. onCreate runs
 * initTitle, which finds every view, before loadData, because bindArchiveData writes into those
 * views and its chart setup needs the chart already configured. Chart playback uses a background
 * thread that sleeps and posts message 0 through a weakly held Handler, so advancePlayback moves a
 * highlight cursor on the UI thread. Audio is used from a local file or downloaded first, then a
 * bound MusicService prepares it and reports progress to the music board. The share button builds
 * a WeChat webpage request and offers it through a bottom popup.
 */
package com.jalvera.module.fetal.ui.archives;

import android.content.ComponentName;
import android.content.Context;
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
import android.widget.LinearLayout;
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
import com.jalvera.module.fetal.data.BDKFetalArchivesData;
import com.jalvera.module.fetal.ui.care.BDKFetalCareChartActivity;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BDKFetalArchivesDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Record read from the "key_tx_data" extra; loadData finishes the activity when it is null, so
     * code after that point treats it as present.
     */
    private BDKFetalArchivesData archivesData;

    /**
     * Shown in the analysis panel and appended to the share link as the dataid query value.
     */
    private String dataId;
    private BDKFetalDigitalBoard digitalBoard;
    private LineChart chart;
    private BDKFetalMusicBoard musicBoard;
    private TextView txtAddition;
    private ImageView playButton;
    private IWXAPI wxApi;
    private MusicService musicService;
    /**
     * Built as baseDir plus the record's yy value; serviceConnection reads it when the service
     * connects, so it must be set before bindMusicService is called.
     */
    private String musicFilePath;
    /**
     * Raw comma-separated strings from the record; decoded here for the chart and also passed as
     * they are to the full chart screen.
     */
    private String fhrData;
    private String fmData;
    /**
     * Records that bindService was called, so onDestroy unbinds only in that case.
     */
    private boolean serviceBound = false;
    /**
     * Volatile because the UI thread writes these and the playback thread reads them in its loop.
     */
    private volatile boolean playing;
    /**
     * A thread exits once this no longer refers to it, so starting a new playback retires any
     * older loop still running.
     */
    private volatile Thread playThread;
    private LinearLayout layoutAnalysis;
    private TextView txtProcessTime;
    private TextView txtHeartId;
    private TextView txtResult;
    private LinearLayout layoutTdcs;
    private LinearLayout layoutTxljs;
    private LinearLayout layoutTxlbyfz;
    private LinearLayout layoutTxlzs;
    private LinearLayout layoutTxlbyjs;
    private TextView txtTdcs;
    private TextView txtTxljs;
    private TextView txtTxlbyfz;
    private TextView txtTxlzs;
    private TextView txtTxlbyjs;
    /**
     * Every decoded sample; chartEntries keeps only every other one of them.
     */
    private List<Integer> fhrValues = new ArrayList<>();
    /**
     * Each entry's x is its index in this list, so x runs 0 to size-1 with no gaps.
     */
    private ArrayList<Entry> chartEntries = new ArrayList<>();
    /**
     * One color per entry in chartEntries, kept in step with it and used as per-segment line
     * colors.
     */
    private List<Integer> entryColors = new ArrayList<>();
    /**
     * Cursor index into chartEntries; reset to 0 when a pass reaches the end.
     */
    private int playPosition = 0;
    /**
     * Delay between cursor steps; startPlayback sets it to 500 / speed, so speed 1 gives 500 ms
     * and speed 2 gives 250 ms.
     */
    private long playIntervalMs = 500;
    /**
     * Movement marks built from fmData; reapplied when playback finishes so the cursor highlight
     * is replaced by them again.
     */
    private List<Highlight> highlights = new ArrayList<>();
    private final ArchivesHandler handler = new ArchivesHandler(this);

    /**
     * Holds the activity only weakly, so queued playback messages do not keep a destroyed activity
     * reachable; messages that arrive after it is collected are dropped.
     */
    private static final class ArchivesHandler extends Handler {
        private final java.lang.ref.WeakReference<BDKFetalArchivesDetailActivity> activityRef;

        ArchivesHandler(BDKFetalArchivesDetailActivity activity) {
            activityRef = new java.lang.ref.WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BDKFetalArchivesDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }


    /**
     * Each pass sleeps, then checks the flags again, because stopPlayback or a newer thread may
     * have taken over during the sleep; only then it posts message 0. An interrupt is just logged
     * and the loop goes on.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            //noinspection ConstantConditions
            while (playing && Thread.currentThread() == playThread) {
                try {
                    Thread.sleep(playIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!playing || Thread.currentThread() != playThread) {
                    break;
                }
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Takes the service from its LocalBinder and registers the progress listener before
     * prepareSource, so the prepared and progress callbacks reach this screen.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            musicService = ((MusicService.LocalBinder) service)
                    .getService();
            musicService.setProgressListener(musicListener);
            musicService.prepareSource(musicFilePath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so startMusic and pauseMusic skip calls until the service is bound again.
            musicService = null;
        }
    };
    MusicService.ProgressListener musicListener = new MusicService.ProgressListener() {
        @Override
        public void onProgress(int progress, int duration) {
            // Rewinds when under 1000 ms remain or integer progress reaches 99 percent; for
            // example duration 60000 and progress 59200 leaves 800 ms, so the service resets and
            // the board's button returns to its idle state.
            musicBoard.setPlayProcess(progress, duration);
            //当接近末尾的时候，自动重置为开始
            if (duration - progress < 1000 || (progress * 100 / duration) >= 99) {
                musicService.resetToStart();
                musicBoard.resetPlayButton();
            }
        }

        @Override
        public void onPrepared() {
            // Board is made visible only after the audio source has been prepared.
            musicBoard.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds the plain grey reference lines added at fixed values on the left axis in initChart.
     */
    private LimitLine createLimitLine(float value) {
        LimitLine limitLine = new LimitLine(value);
        limitLine.setLineColor(activity.getResources().getColor(R.color.fetal_grey_lighter));
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.enableDashedLine(0, 0, 0);
        return limitLine;
    }

    /**
     * 开始回放
     *
     * @param speed 回放速度倍数
     */
    private void startPlayback(int speed) {
        // playing is set before the thread starts because the loop condition reads it on entry.
        playing = true;
        playThread = new Thread(playRunnable);
        playThread.start();
        playIntervalMs = 500 / speed;
    }

    /**
     * Only what 0, which playRunnable sends, does anything.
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
     * Title buttons use this activity as listener, and onClick tells them apart by the left_imgBtn
     * and right_imgBtn ids; the other view setup is chained from here.
     */
    private void initTitle() {
        TitleView titleView = findViewById(R.id.fetal_archives_detail_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightImageButton(R.color.fetal_transparent, R.mipmap.bdk_share_white, this);
        titleView.setTitle(activity.getString(R.string.tx_archives_detail_title));
        initDigitalBoard();
        initChart();
        initMusicBoard();
        initAnalysisViews();
    }

    private void initDigitalBoard() {
        digitalBoard = findViewById(R.id.txDigitalBoard);
        digitalBoard.hideSettings();
    }

    private void initChart() {
        chart = findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");
        // enable touch gestures
        chart.setTouchEnabled(true);
        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        chart.getAxisRight().setEnabled(false);
        //不允许自动选中
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        //图表点击事件
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Shows the selected point's Y as an integer, which during playback is the FHR
                // under the cursor.
                digitalBoard.setFhr(String.valueOf((int) e.getY()));
            }

            @Override
            public void onNothingSelected() {
                digitalBoard.setFhr("--");
            }
        });
        // Opens the full chart screen with the undecoded FHR and FM strings under the keys it
        // reads.
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情查看页面
                Intent intent = new Intent(BDKFetalArchivesDetailActivity.this, BDKFetalCareChartActivity.class);
                intent.putExtra("intent_key_fhr", fhrData);
                intent.putExtra("intent_key_fm", fmData);
                startActivity(intent);
            }
        });
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(true);
        xl.setDrawAxisLine(true);
        xl.setAvoidFirstLastClipping(false);
        xl.setEnabled(true);
        // The value has no alpha byte, so X axis labels are drawn fully transparent.
        xl.setTextColor(0xffffff);
        xl.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        // Forces exactly seven evenly spaced labels across the axis.
        xl.setLabelCount(7, true);
        // The lines at 110 and 160 are drawn pink, dashed and thicker than the grey lines,
        // bounding that band on the axis.
        LimitLine ll1 = new LimitLine(110f);
        ll1.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        ll1.setLineWidth(2f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.enableDashedLine(15f, 15f, 0f);
        LimitLine ll2 = new LimitLine(160f);
        ll2.setLineColor(activity.getResources().getColor(R.color.fetal_pink_light));
        ll2.setLineWidth(2f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll2.setTextSize(10f);
        ll2.enableDashedLine(15f, 15f, 0f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        // Grey lines at 70 to 200 sit inside the fixed 60 to 210 range set below.
        leftAxis.addLimitLine(createLimitLine(70f));
        leftAxis.addLimitLine(createLimitLine(80f));
        leftAxis.addLimitLine(createLimitLine(100f));
        leftAxis.addLimitLine(createLimitLine(130f));
        leftAxis.addLimitLine(createLimitLine(140f));
        leftAxis.addLimitLine(createLimitLine(170f));
        leftAxis.addLimitLine(createLimitLine(190f));
        leftAxis.addLimitLine(createLimitLine(200f));
        leftAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        leftAxis.setAxisMaximum(210f);
        leftAxis.setAxisMinimum(60f);
        leftAxis.setDrawZeroLine(false);
        // Keeps every limit line under the data line.
        leftAxis.setDrawLimitLinesBehindData(true);
        //legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    private void initMusicBoard() {
        txtAddition = findViewById(R.id.txt_addition);
        musicBoard = findViewById(R.id.txMusicView);
        // Seek and play/pause from the music board act on the bound service; startMusic and
        // pauseMusic do nothing while it is not bound.
        musicBoard.setOnPlayClickListener(new BDKFetalMusicBoard.OnPlayListener() {
            @Override
            public void onSeek(int position) {
                musicService.seekToPercent(position);
            }

            @Override
            public void onPlayToggled(boolean isPlay) {
                if (isPlay) {
                    startMusic();
                } else {
                    pauseMusic();
                }
            }
        });
        // This button drives chart playback, not audio.
        playButton = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener(this);
    }

    private void initAnalysisViews() {
        layoutAnalysis = findViewById(R.id.layout_analysis);
        txtProcessTime = findViewById(R.id.txt_process_time);
        txtHeartId = findViewById(R.id.txt_heart_id);
        txtResult = findViewById(R.id.txt_result);
        layoutTdcs = findViewById(R.id.layout_tdcs);
        layoutTxljs = findViewById(R.id.layout_txljs);
        layoutTxlbyfz = findViewById(R.id.layout_txlbyfz);
        layoutTxlzs = findViewById(R.id.layout_txlzs);
        layoutTxlbyjs = findViewById(R.id.layout_txlbyjs);
        txtTdcs = findViewById(R.id.txt_tdcs);
        txtTxljs = findViewById(R.id.txt_txljs);
        txtTxlbyfz = findViewById(R.id.txt_txlbyfz);
        txtTxlzs = findViewById(R.id.txt_txlzs);
        txtTxlbyjs = findViewById(R.id.txt_txlbyjs);
    }

    private void loadData() {
        archivesData = (BDKFetalArchivesData) getIntent().getSerializableExtra("key_tx_data");
        if (archivesData == null) {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_archives_detail_data_lost));
            this.finish();
            return;
        }
        // The API handle is checked for null and for an installed WeChat before each share request
        // is sent.
        wxApi = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();
        bindArchiveData();
    }

    //绑定档案数据，本地没有音频文件时下载
    private void bindArchiveData() {
        //获取数据
        int txl = archivesData.getTxl();
        // Values are read first, then each section is filled; the chart is built only when fhrData
        // is not empty, otherwise the playback button is hidden.
        int clsc = archivesData.getClsc();
        int c_tdcs = archivesData.getC_tdcs();
        String clsj = archivesData.getClsj();
        fhrData = archivesData.getTxsj();
        fmData = archivesData.getTdsj();
        String yy = archivesData.getYy();
        String fjwz = archivesData.getFjwz();
        String d_clsj = archivesData.getD_clsj();
        String fxjy = archivesData.getFxjy();
        String d_tdcs = archivesData.getD_tdcs();
        String txljs = archivesData.getTxljs();
        String txlbyfz = archivesData.getTxlbyfz();
        String txlzs = archivesData.getTxlzs();
        String txlbyjs = archivesData.getTxlbyjs();
        int qqlb = archivesData.getQqlb();
        dataId = archivesData.getDataid();
        //填充数据
        digitalBoard.setSummary(txl, clsc, c_tdcs, clsj);
        if (!TextUtils.isEmpty(fhrData)) {
            // Decodes the comma string into integers through CodecUtil.
            fhrValues = CodecUtil.splitIntList(fhrData);
            for (int i = 0; i < fhrValues.size(); i++) {
                int fhr = fhrValues.get(i);
                //每 2 个数据点取一个
                if ((i + 1) % 2 != 0) {
                    // Keeps samples at even indexes 0, 2, 4 and so on; six samples give three
                    // entries with x 0, 1 and 2, which is why movement indexes are halved later.
                    chartEntries.add(new Entry(chartEntries.size(), fhr));
                    //颜色
                    if (fhr > 0) {
                        // Readings above zero get an opaque color.
                        entryColors.add(0xFFF83863);
                    } else {
                        // A zero or negative reading gets the same color with no alpha, which is
                        // transparent, and the previous entry is switched to it too; a segment
                        // takes its start entry's color, so for 140, 0, 0, 150 every segment
                        // touching a zero is hidden.
                        if (entryColors.size() > 0) {
                            if (entryColors.get(entryColors.size() - 1) != 0xF83863) {
                                entryColors.set(entryColors.size() - 1, 0xF83863);
                            }
                        }
                        entryColors.add(0xF83863);
                    }
                }
            }
            setupChartData();

        } else {
            // With no FHR data there is nothing to play back, so the button is hidden.
            playButton.setVisibility(View.GONE);
        }
        //附加信息
        if (!TextUtils.isEmpty(fjwz)) {
            // Additional text row appears only when fjwz has content.
            txtAddition.setText(fjwz);
            txtAddition.setVisibility(View.VISIBLE);
        } else {
            txtAddition.setVisibility(View.GONE);
        }
        //音乐
        if (TextUtils.isEmpty(yy)) {
            musicBoard.setVisibility(View.GONE);
        } else {
            // The local copy is used only when it exists as a regular file; otherwise the audio is
            // downloaded first.
            musicFilePath = BDKFetalCareMeasureCareActivity.baseDir + yy;
            File musicFile = new File(musicFilePath);
            if (musicFile.isFile() && musicFile.exists()) {
                //该文件存在
                LogUtils.log(simpleName, "本地存在该音频文件" + musicFilePath);
                bindMusicService();
            } else {
                //不存在
                LogUtils.log(simpleName, "本地不存在该音频文件，需要下载");
                musicFile.getParentFile().mkdirs(); // yy带子目录（/txb/sounds/），下载前建好
                // Tagged with this activity so onDestroy can cancel it with cancelTag;
                // FileCallback saves it under baseDir with yy as the name.
                OkGo.get("http://www.fetal-archive.example:8133/webs/app_jk/sq" + yy)
                        .tag(this)
                        .execute(new FileCallback(BDKFetalCareMeasureCareActivity.baseDir, yy) {

                            @Override
                            public void onSuccess(File file, Call call, Response response) {
                                LogUtils.log(simpleName, "下载完成");
                                // Checks the expected path again instead of using the returned
                                // file, and binds only when it is there.
                                File musicFile1 = new File(musicFilePath);
                                if (musicFile1.isFile() && musicFile1.exists()) {
                                    LogUtils.log(simpleName, "检查下载文件OK");
                                    bindMusicService();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // A failed download is only logged; the service is never bound and
                                // no audio plays.
                                super.onError(call, response, e);
                                LogUtils.log(simpleName, "下载失败");
                            }
                        });
            }
        }
        //诊断结果
        if (qqlb != 1 || TextUtils.isEmpty(d_clsj)) {
            //没有分析结果
            layoutAnalysis.setVisibility(View.GONE);
        } else {
            // Shown only when qqlb is 1 and d_clsj is present; each metric row below is then
            // hidden or shown on its own value.
            layoutAnalysis.setVisibility(View.VISIBLE);
            txtProcessTime.setText(d_clsj);
            txtHeartId.setText(dataId);
            txtResult.setText(fxjy);
            if (!TextUtils.isEmpty(d_tdcs)) {
                // clsc is compared in seconds: 1200 selects the 20-minute suffix, 2400 the
                // 40-minute one, any other length a plain count.
                if (clsc == 20 * 60) {
                    txtTdcs.setText(String.valueOf(d_tdcs + " 次/20分钟"));
                } else if (clsc == 40 * 60) {
                    txtTdcs.setText(String.valueOf(d_tdcs + " 次/40分钟"));
                } else {
                    txtTdcs.setText(String.valueOf(d_tdcs + " 次"));
                }
                layoutTdcs.setVisibility(View.VISIBLE);
            } else {
                layoutTdcs.setVisibility(View.GONE);
            }
            // Each metric gets its unit suffix and its row appears only when the value is
            // non-empty.
            if (!TextUtils.isEmpty(txljs)) {
                txtTxljs.setText(String.valueOf(txljs + " bpm"));
                layoutTxljs.setVisibility(View.VISIBLE);
            } else {
                layoutTxljs.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlbyfz)) {
                txtTxlbyfz.setText(String.valueOf(txlbyfz + " bpm"));
                layoutTxlbyfz.setVisibility(View.VISIBLE);
            } else {
                layoutTxlbyfz.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlzs)) {
                txtTxlzs.setText(String.valueOf(txlzs + " s"));
                layoutTxlzs.setVisibility(View.VISIBLE);
            } else {
                layoutTxlzs.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlbyjs)) {
                txtTxlbyjs.setText(String.valueOf(txlbyjs + " bpm"));
                layoutTxlbyjs.setVisibility(View.VISIBLE);
            } else {
                layoutTxlbyjs.setVisibility(View.GONE);
            }
        }
    }

    private void setupChartData() {
        // Two data sets share the same entries: this one draws the colored line and carries the
        // playback cursor as data set 0.
        LineDataSet thickDataSet = new LineDataSet(chartEntries, "FHR bpm");
        thickDataSet.setColors(entryColors);
        //加粗，修改宽度
        thickDataSet.setDrawCircles(false);
        thickDataSet.setLineWidth(2f);
        thickDataSet.setDrawCircleHole(false);
        thickDataSet.setDrawValues(false);
        thickDataSet.setDrawFilled(false);
        thickDataSet.setFormLineWidth(2f);
        thickDataSet.setCircleRadius(2f);
        thickDataSet.setHighlightEnabled(true);
        thickDataSet.setHighLightColor(0xFF037BFF);
        thickDataSet.setHighlightLineWidth(1.5f);
        //不显示
        thickDataSet.setDrawHorizontalHighlightIndicator(false);
        //薄的数据,用于高亮
        LineDataSet thinDataSet = new LineDataSet(chartEntries, "FHR bpm");
        // No alpha byte makes this line invisible; it exists to carry the movement highlights as
        // data set 1, drawn in a different color from the cursor.
        thinDataSet.setColor(0xF83863);
        thinDataSet.setDrawCircles(false);
        thinDataSet.setLineWidth(2f);
        thinDataSet.setDrawCircleHole(false);
        thinDataSet.setDrawValues(false);
        thinDataSet.setDrawFilled(false);
        thinDataSet.setFormLineWidth(2f);
        thinDataSet.setCircleRadius(2f);
        thinDataSet.setHighlightEnabled(true);
        thinDataSet.setHighLightColor(0xFF2CABAF);
        thinDataSet.setHighlightLineWidth(1f);
        //不显示
        thinDataSet.setDrawHorizontalHighlightIndicator(false);
        //该处的顺序 决定数据的叠加先后顺序
        List<ILineDataSet> dataSets = new ArrayList<>();
        // Position in this list is the data set index that the highlight calls use: 0 here, 1 for
        // the thin set.
        dataSets.add(thickDataSet);
        dataSets.add(thinDataSet);
        LineData data = new LineData(dataSets);
        chart.setData(data);
        //计算hl
        if (!TextUtils.isEmpty(fmData) && !fmData.equals("none")) {
            String[] hlChartIds = fmData.split(",");
            highlights.clear();
            for (String id : hlChartIds) {
                try {
                    // Raw sample indexes are halved to match the kept entries; for example "240"
                    // becomes x 120 on data set 1.
                    int v = Integer.parseInt(id) / 2;
                    Highlight hl = new Highlight(v, 1, 0);
                    highlights.add(hl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        }
        //按每屏360个点向上取整确定X轴长度
        int min = (0 + chartEntries.size()) / 360;
        if (((0 + chartEntries.size()) % 360) > 0) {
            min++;
        }
        // Rounds the entry count up to a whole number of 360-point screens; 500 entries give 720,
        // and 0 entries give 0.
        int xAxisMax = min * 360;
        chart.getXAxis().setAxisMaximum(xAxisMax);
        //可视范围
        chart.setVisibleXRangeMinimum(360);
        // Minimum and maximum both 360 fix the window at one screen, which playback scrolls with
        // moveViewToX.
        chart.setVisibleXRangeMaximum(360);
        chart.invalidate();
    }

    /**
     * Only clears the flag: the thread leaves after its current sleep, a queued message is ignored
     * by advancePlayback, and playPosition is kept so the next start resumes there.
     */
    private void stopPlayback() {
        playing = false;
    }

    /**
     * Runs on the UI thread for each message 0 and moves the cursor one entry forward.
     */
    private void advancePlayback() {
        if (!playing) {
            return;
        }
        if (chartEntries == null || chartEntries.size() < 1) {
            playing = false;
            return;
        }
        playPosition++;
        LogUtils.log(simpleName, "曲线正在播放=====当前位置:" + playPosition + "=====数据总数量:"
                + chartEntries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
        // Highlights data set 0 at the new position with the listener called, so the digital board
        // shows that point's FHR; the step comes before this, so the first highlight is at x 1.
        chart.highlightValue(playPosition, 0, true);
        // Reaching the entry count ends the pass: cursor to 0, button unselected, view back to the
        // start, movement marks restored.
        if (playPosition >= chartEntries.size()) {
            playing = false;
            playPosition = 0;
            playButton.setSelected(false);
            //归零
            chart.moveViewToX(0);
            //重置hl位置
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        } else if (playPosition > 360) {
            // Keeps the cursor at the right edge of the 360-wide window; at position 400 the view
            // starts at x 40.
            chart.moveViewToX(playPosition - 360);
        }
    }

    private void startMusic() {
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
     * The request is built once, and each popup choice only sets the scene before sending it.
     */
    private void share() {
        String url = "http://www.fetal-archive.example:8133/webs/app_webview/txb/sjxq_fx.jsp?dataid=" + dataId;
        Bitmap shareBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_fetal_share_logo);
        Bitmap thumb = Bitmap.createScaledBitmap(shareBmp, 150, 150, true);
        shareBmp.recycle();  //释放资源
        final WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = url;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        final WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = activity.getString(R.string.share_title);
        msg.description = activity.getString(R.string.share_description_tx_archives_detail);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Time in milliseconds gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        //弹出选择框
        new BottomPopup(BDKFetalArchivesDetailActivity.this,
                getWindow().getDecorView(),
                new BottomPopup.ShareListener() {
                    @Override
                    public void onWeixinClick() {
                        // Session scene sends to a chat; the timeline scene below posts to
                        // moments.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        if (wxApi == null || !wxApi.isWXAppInstalled()) {
                            ToastUtil.showToast(activity.getString(R.string.tip_share_wx_fail));
                        } else {
                            wxApi.sendReq(req);
                        }
                    }

                    @Override
                    public void onWeixinFriendsClick() {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (wxApi == null || !wxApi.isWXAppInstalled()) {
                            ToastUtil.showToast(activity.getString(R.string.tip_share_wx_fail));
                        } else {
                            wxApi.sendReq(req);
                        }
                    }
                }).showAtBottom();
    }

    /**
     * serviceBound is set as soon as bindService is called, so onDestroy will unbind.
     */
    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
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
            share();
        } else if (v.getId() == R.id.img_play) {
            // Selected means the chart is playing; advancePlayback clears it when a pass ends.
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                startPlayback(1);
            } else {
                stopPlayback();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_archives_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Screen stays on while this record is open, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must exist before loadData fills them.
        initTitle();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // After the base teardown this unbinds audio, stops the playback loop, empties the chart
        // lists and cancels downloads tagged with this activity.
        super.onDestroy();
        if (serviceBound) {
            unbindMusicService();
        }
        // Lets the playback thread exit after its current sleep.
        playing = false;
        fhrValues.clear();
        chartEntries.clear();
        entryColors.clear();
        OkGo.getInstance().cancelTag(this);
    }

}
