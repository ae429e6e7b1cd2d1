/*
 * Shows one archived monitoring record passed in the launching intent: a digital board, a line
 * chart of every other heart-rate sample with fm markers, an optional audio clip and an optional
 * analysis block. onCreate must set up the views through initTitleView before loadData, because
 * showArchiveData writes straight into them. Chart playback runs on a background thread that posts
 * message 0 to a main-thread handler every delayMillis, and the handler moves a highlight cursor
 * one point along the chart. Audio is separate: the music view drives a bound MusicService, which
 * is bound only once the clip exists locally, possibly after a download. onDestroy unbinds the
 * service, clears the playing flag and cancels downloads tagged with this activity.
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

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.BitmapUtils;
import com.jalvera.lib.common.utils.DataUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.SharePopupWindow;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.lib.common.wx.WXApiManager;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.TXArchivesData;
import com.jalvera.module.fetal.ui.care.TXCareBigChartActivity;
import com.jalvera.module.fetal.ui.care.measure.care.TXCareMeasureActivity;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 档案-检测明细页面
 */
public class TXArchivesDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built during field initialisation on the main thread, so its messages are handled there; the
     * weak reference lets a finished activity be collected even while step messages are still
     * queued.
     */
    private final ArchivesHandler handler = new ArchivesHandler(this);
    private TXArchivesData archiveData;
    private TXDigitalBoard digitalBoard;

    private LinearLayout analysisLayout;
    private TextView processTimeText;
    private TextView heartIdText;
    private TextView resultText;

    private LinearLayout tdcsLayout;

    private TextView tdcsText;

    private LinearLayout txljsLayout;

    private TextView txljsText;

    private LinearLayout tdcsValueLayoutFm;

    private TextView txlbyfzText;

    private LinearLayout txlzsLayout;

    private TextView txlzsText;

    private LinearLayout txlbyjsLayout;

    private TextView txlbyjsText;

    /**
     * Null until onServiceConnected runs, and reset to null on disconnect or unbind, so callers
     * other than the service callbacks must check it.
     */
    private MusicService musicService;
    /**
     * Set as soon as bindService is called, not when the connection arrives, so onDestroy unbinds
     * even if the service never connected.
     */
    private boolean bound = false;

    private TXMusicView musicView;

    private ImageView playImage;

    private TextView additionText;
    private String dataId;
    private LineChart chart;

    /**
     * Read by the worker loop and by advancePlayback; cleared by stopPlayback, by reaching the
     * last point, by an empty entry list and by onDestroy.
     */
    private boolean playing;

    /**
     * 胎心率折线数据
     */
    private List<Integer> heartRates = new ArrayList<>();
    /**
     * 胎心率折线实体
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * 胎心率每个点的颜色
     */
    private List<Integer> colors = new ArrayList<>();

    /**
     * X index of the playback cursor; stopPlayback leaves it alone, so pausing and playing again
     * continues from the same point, and only reaching the end resets it to 0.
     */
    private int position = 0;
    /**
     * Sleep between cursor steps, set from startPlayback's divisor; 500 means one chart point,
     * which is two raw samples, every half second.
     */
    private long delayMillis = 500;
    /**
     * Current playback worker; an older worker exits once this no longer refers to it.
     */
    private volatile Thread playbackThread;

    /**
     * Fm markers on data set 1, kept so they can be redrawn after playback ends, because
     * playback's single highlight replaces them.
     */
    private List<Highlight> highlights = new ArrayList<>();
    /**
     * 胎心率数据
     */
    private String fhrData;

    /**
     * 胎儿活动数据
     */
    private String fmData;
    /**
     * Built in showArchiveData and read later by onServiceConnected to prepare the audio, so it
     * must be set before any bind.
     */
    private String filePath;

    /**
     * Static so it holds no hidden reference to the activity; it forwards to the activity only
     * while the weak reference still resolves, and otherwise drops the message.
     */
    private static final class ArchivesHandler extends Handler {
        /**
         * 弱引用
         */
        private final WeakReference<TXArchivesDetailActivity> activityRef;

        ArchivesHandler(TXArchivesDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TXArchivesDetailActivity activity = activityRef.get();
            if (activity != null) {
                // Calls the activity's own private dispatchMessage, not Handler.dispatchMessage.
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * 消息分发
     */
    private void dispatchMessage(Message msg) {
        // Only what == 0, posted by progressRunnable, does anything; other codes are ignored.
        switch (msg.what) {
            case 0:
                advancePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Worker loop: sleep delayMillis, then post one step message, for as long as playing holds and
     * this thread is still the current playbackThread. Tapping play, pause and play again quickly
     * starts a second thread; the first wakes, sees playbackThread now refers to the new one and
     * leaves, so steps are never doubled. An interrupted sleep is only logged and the loop goes
     * on.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            while (playing && Thread.currentThread() == playbackThread) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after waking, so a worker replaced during its sleep does not post
                // one last extra step.
                if (Thread.currentThread() != playbackThread) {
                    break;
                }
                // After stopPlayback this may still post one step, but advancePlayback ignores it
                // because playing is already false.
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 初始化标题
     */
    private void initTitleView() {
        // Besides the title, this also sets up the board, chart, music view and analysis views
        // that showArchiveData fills later, which is why onCreate calls it before loadData.
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        //分享按钮
        if ("sq".equals("sq")) {
            // Clicks on both title buttons reach onClick, which tells them apart by the
            // left_imgBtn and right_imgBtn ids.
            titleView.setRightImageButton(R.color.transparent, R.mipmap.bdk_share_white, this);
        }
        titleView.setTitle(appContext.getString(R.string.tx_archives_detail_title));
        //数字输出面板
        initDigitalBoard();
        //初始化折线图
        initChart();
        //初始化音乐播放
        initMusicView();
        //初始分析结果
        initAnalysisViews();
    }

    private void initDigitalBoard() {
        digitalBoard = findViewById(R.id.txDigitalBoard);
        // Clears the board before any record is shown, so fields the record does not set keep
        // their empty state.
        digitalBoard.reset();
    }

    private void initChart() {
        // Touch stays on, but drag, scale and tap or drag highlighting are off, so the selection
        // changes only through code: the playback cursor and the fm markers.
        chart = findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");

        // enable touch gestures
        // 设置是否可以触摸
        chart.setTouchEnabled(true);
        // 是否可以拖拽
        chart.setDragEnabled(false);
        // 是否可以缩放 x和y轴, 默认是true
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        //设置是否能扩大扩小
        chart.setPinchZoom(false);
        //设置右侧坐标轴是否显示,默认是显示true,并且有数值
        chart.getAxisRight().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        //设置拖动时是否高亮显示
        chart.setHighlightPerDragEnabled(false);

        // The board follows the selection only when a highlight call asks for the listener;
        // advancePlayback does, so each step shows the point's Y as a whole number, and clearing
        // the selection with the listener on shows "--".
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
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the full raw fhr and fm strings to the larger chart, not the halved
                // entries drawn here.
                Intent intent = new Intent(TXArchivesDetailActivity.this, TXCareBigChartActivity.class);
                intent.putExtra("intent_key_fhr", fhrData);
                intent.putExtra("intent_key_fm", fmData);
                startActivity(intent);
            }
        });

        //设置x轴的属性
        XAxis xAxis = chart.getXAxis();
        // 坐标轴的位置，这里是底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置是否绘制x轴上的对应网格线,默认是true
        xAxis.setDrawGridLines(true);
        //设置是否绘制x轴轴线，默认是true
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setEnabled(true);
        // Alpha 0 makes the x labels invisible while the axis still lays them out.
        xAxis.setTextColor(0x00FFFFFF);
        xAxis.setLabelCount(7, true);
        /**设置限制值线**/
        //Y轴下限线
        LimitLine lowerLimitLine = new LimitLine(120f);
        lowerLimitLine.setLineColor(0xFF888888);//线颜色
        lowerLimitLine.setLineWidth(2f);//线宽
        lowerLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);//位置
        lowerLimitLine.setTextSize(10f);
        lowerLimitLine.enableDashedLine(10f, 10f, 0f);

        //Y轴上限线
        LimitLine upperLimitLine = new LimitLine(160f);
        upperLimitLine.setLineColor(0xFF888888);
        upperLimitLine.setLineWidth(2f);
        upperLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        upperLimitLine.setTextSize(10f);
        upperLimitLine.enableDashedLine(10f, 10f, 0f);

        YAxis lYAxis = chart.getAxisLeft();
        lYAxis.removeAllLimitLines();
        lYAxis.addLimitLine(lowerLimitLine);
        lYAxis.addLimitLine(upperLimitLine);
        lYAxis.setAxisMaximum(210f);
        lYAxis.setAxisMinimum(60f);
        //设置是否绘制0线，默认是true
        lYAxis.setDrawZeroLine(false);
        //限制线绘制在数据之后
        lYAxis.setDrawLimitLinesBehindData(true);
        //隐藏 图例标签
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    private void initMusicView() {
        additionText = findViewById(R.id.txt_addition);
        musicView = findViewById(R.id.txMusicView);
        // Seek calls the service without a null check; the music view is made visible only from
        // onPrepared, which runs after the service has connected.
        musicView.setOnPlayClickListener(new TXMusicView.PlayClickListener() {
            @Override
            public void onProgressSeek(int currentPosition) {
                musicService.seekTo(currentPosition);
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

        // This image starts and stops chart playback only, through onClick; the audio is
        // controlled separately by the music view.
        playImage = findViewById(R.id.img_play);
        playImage.setOnClickListener(this);
    }

    private void initAnalysisViews() {
        analysisLayout = findViewById(R.id.layout_analysis);
        processTimeText = findViewById(R.id.txt_process_time);
        heartIdText = findViewById(R.id.txt_heart_id);
        resultText = findViewById(R.id.txt_result);

        tdcsLayout = findViewById(R.id.layout_tdcs);
        txljsLayout = findViewById(R.id.layout_txljs);
        tdcsValueLayoutFm = findViewById(R.id.layout_txlbyfz);
        txlzsLayout = findViewById(R.id.layout_txlzs);
        txlbyjsLayout = findViewById(R.id.layout_txlbyjs);

        tdcsText = findViewById(R.id.txt_tdcs);
        txljsText = findViewById(R.id.txt_txljs);
        txlbyfzText = findViewById(R.id.txt_txlbyfz);
        txlzsText = findViewById(R.id.txt_txlzs);
        txlbyjsText = findViewById(R.id.txt_txlbyjs);
    }

    private void loadData() {
        // The record comes in serialised under "key_tx_data"; if it is missing, a toast is shown
        // and the activity finishes, and the early return keeps showArchiveData from reading a
        // null record.
        archiveData = (TXArchivesData) getIntent().getSerializableExtra("key_tx_data");
        if (archiveData == null) {
            ToastUtils.show(appContext.getString(R.string.tip_tx_archives_detail_data_lost));
            finish();
            return;
        }
        showArchiveData();
    }

    /**
     * 显示胎心数据
     */
    private void showArchiveData() {
        //胎心率
        int txl = archiveData.getTxl();
        int clsc = archiveData.getClsc();
        //胎动次数
        int c_tdcs = archiveData.getC_tdcs();
        //测量日期
        String clsj = archiveData.getClsj();

        //测量数据（胎心）
        fhrData = archiveData.getTxsj();
        //测量数据（胎动）
        fmData = archiveData.getTdsj();
        //音频文件名
        String id = archiveData.getYy();
        //附加文字
        String fjwz = archiveData.getFjwz();

        //电脑分析
        //测量时间
        String d_clsj = archiveData.getD_clsj();

        //分析结果
        String fxjy = archiveData.getFxjy();
        //胎动次数
        String d_tdcs = archiveData.getD_tdcs();
        //胎心率均数
        String txljs = archiveData.getTxljs();
        //胎心率变异范围
        String txlbyfz = archiveData.getTxlbyfz();
        String txlzs = archiveData.getTxlzs();
        //胎心率变异均数
        String txlbyjs = archiveData.getTxlbyjs();
        // Only qqlb == 1 together with a non-empty d_clsj shows the analysis block further down.
        int qqlb = archiveData.getQqlb();

        // Reused as the analysis id text and as the query value of the shared link.
        dataId = archiveData.getDataid();
        digitalBoard.setData(txl, clsc, c_tdcs, clsj);
        // Every sample with an even index is kept and placed at x = entries.size(), so x is half
        // the raw index. Colors have one entry per point; the line segment that starts at a point
        // takes that point's color, so a zero point and the segment leading into it turn
        // transparent. Example [140,138,0,0,145]: x0=140, x1=0, x2=145, colors [clear, clear,
        // red], so only the segment out of the gap is missing... and the one into it, leaving 140
        // and 145 unjoined.
        if (!TextUtils.isEmpty(fhrData)) {
            heartRates = DataUtils.toIntegerList(fhrData);
            //展示稀疏点
            int value;
            for (int i = 0, heartRatesSize = heartRates.size(); i < heartRatesSize; i++) {
                value = heartRates.get(i);
                if ((i + 1) % 2 != 0) {
                    entries.add(new Entry(entries.size(), value));
                    if (value > 0) {
                        colors.add(0xFFF83863);
                    } else {
                        if (colors.size() > 0 && colors.get(colors.size() - 1) != 0x00F83863) {
                            colors.set(colors.size() - 1, 0x00F83863);
                        }
                        colors.add(0x00F83863);
                    }
                }
            }
            fillChartData();
        } else {
            // With no fhr there is nothing to step through, so the playback button is hidden.
            playImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(fjwz)) {
            additionText.setText(fjwz);
            additionText.setVisibility(View.VISIBLE);
        } else {
            additionText.setVisibility(View.GONE);
        }

        // An empty audio name hides the player. Otherwise the clip is looked up in the shared
        // bdkDir folder; if it is there the service is bound at once, if not it is downloaded
        // under the same folder and name and bound only after the file is confirmed on disk.
        if (TextUtils.isEmpty(id)) {
            musicView.setVisibility(View.GONE);
        } else {
            filePath = TXCareMeasureActivity.bdkDir + id;
            File musicFile = new File(filePath);
            if (musicFile.isFile() && musicFile.exists()) {
                Logger.debug(logTag, "本地存在该音频文件" + filePath);
                bindMusicService();
            } else {
                Logger.debug(logTag, "本地不存在该音频文件，需要下载");
                // Tagged with this activity so onDestroy's cancelTag can stop a download that is
                // still running.
                OkGo.get("http://app.example:8133/webs/app_jk/sq" + id)
                        .tag(this)
                        .execute(new FileCallback(TXCareMeasureActivity.bdkDir, id) {
                            @Override
                            public void onSuccess(File file, Call call, Response response) {
                                Logger.debug(logTag, "下载完成");
                                // Checks filePath again, which matches the folder and name given
                                // to the callback, before binding; a failed download is only
                                // logged and the service is never bound.
                                File musicFile = new File(filePath);
                                if (musicFile.isFile() && musicFile.exists()) {
                                    Logger.debug(logTag, "检查下载文件OK");
                                    bindMusicService();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                Logger.debug(logTag, "下载失败");
                            }
                        });
            }
        }
        //判断电脑分析数据是否显示
        if (qqlb == 1 && !TextUtils.isEmpty(d_clsj)) {
            analysisLayout.setVisibility(View.VISIBLE);
            processTimeText.setText(d_clsj);
            heartIdText.setText(dataId);
            resultText.setText(fxjy);

            if (!TextUtils.isEmpty(d_tdcs)) {
                tdcsText.setText(d_tdcs + " 次/20分钟");
                tdcsLayout.setVisibility(View.VISIBLE);
            } else {
                tdcsLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txljs)) {
                txljsText.setText(txljs + " bpm");
                txljsLayout.setVisibility(View.VISIBLE);
            } else {
                txljsLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlbyfz)) {
                txlbyfzText.setText(txlbyfz + " bpm");
                tdcsValueLayoutFm.setVisibility(View.VISIBLE);
            } else {
                tdcsValueLayoutFm.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlzs)) {
                txlzsText.setText(txlzs + " s");
                txlzsLayout.setVisibility(View.VISIBLE);
            } else {
                txlzsLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(txlbyjs)) {
                txlbyjsText.setText(txlbyjs + " bpm");
                txlbyjsLayout.setVisibility(View.VISIBLE);
            } else {
                txlbyjsLayout.setVisibility(View.GONE);
            }
        } else {
            analysisLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 填充折线图数据
     */
    private void fillChartData() {

        // Both sets share the same entries. set1 is the visible colored line with the blue
        // playback highlight (data set 0); set2 draws fully transparent and carries the fm markers
        // (data set 1) in its own highlight color and width, so the two kinds of marker look
        // different.
        LineDataSet set1 = new LineDataSet(entries, "FHR bpm");
        // One color per entry, built in the same loop as entries, so the two lists stay the same
        // length.
        set1.setColors(colors);
        // no circles
        set1.setDrawCircles(false);

        // line thickness and point size
        set1.setLineWidth(2f);

        // draw points as solid circles
        set1.setDrawCircleHole(false);

        // hides the value being drawn below each point
        set1.setDrawValues(false);

        // no filled line
        set1.setDrawFilled(false);

        // set the form line width
        set1.setFormLineWidth(2f);

        // set the size of the circle
        set1.setCircleRadius(2f);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(0xFF037BFF);
        set1.setHighlightLineWidth(1.5f);
        // remove horizontal indicators
        set1.setDrawHorizontalHighlightIndicator(false);


        LineDataSet set2 = new LineDataSet(entries, "FHR bpm");
        set2.setColor(0x00F83863);
        // no circles
        set2.setDrawCircles(false);

        // line thickness and point size
        set2.setLineWidth(2f);

        // draw points as solid circles
        set2.setDrawCircleHole(false);

        // hides the value being drawn below each point
        set2.setDrawValues(false);

        // no filled line
        set2.setDrawFilled(false);

        // set the form line width
        set2.setFormLineWidth(2f);

        // set the size of the circle
        set2.setCircleRadius(2f);
        set2.setHighlightEnabled(true);
        set2.setHighLightColor(0xFF2CABAF);
        set2.setHighlightLineWidth(1f);
        // remove horizontal indicators
        set2.setDrawHorizontalHighlightIndicator(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);
        chart.setData(data);

        // "none" or empty means no fm markers. Each comma-separated value is halved to land on the
        // chart's halved x scale, and bad numbers are skipped; "30,121" gives markers at x 15 and
        // 60. Clearing first keeps markers from being added twice.
        if (!TextUtils.isEmpty(fmData) && !"none".equals(fmData)) {
            String[] fmDatas = fmData.split(",");
            highlights.clear();
            for (int i = 0; i < fmDatas.length; i++) {
                try {
                    int second = Integer.parseInt(fmDatas[i]) / 2;
                    highlights.add(new Highlight(second, 1, 0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        }
        // Rounds entries + 60 up to a whole number of 360-point pages, so at least 60 empty x
        // units follow the last point. 700 points: 760 / 360 = 2 with 40 left over, so the maximum
        // is 1080; 300 points: 360 fits exactly, so the maximum is 360.
        int pageCount = (entries.size() + 60) / 360;
        int number;
        if ((entries.size() + 60) % 360 > 0) {
            number = (pageCount + 1) * 360;
        } else {
            number = pageCount * 360;
        }
        chart.getXAxis().setAxisMaximum(number);
        // Equal minimum and maximum fix the visible window at 360 x units, and dragging is off, so
        // only moveViewToX scrolls it.
        chart.setVisibleXRangeMinimum(360);
        chart.setVisibleXRangeMaximum(360);
        chart.invalidate();
    }

    private void startPlayback(int i) {
        playing = true;
        // Step interval in ms. i = 1 gives 500 ms per point, and i must not be 0. Start and stop
        // flip the playing flag that the worker loop reads, and start replaces the current worker.
        delayMillis = 500 / i;
        playbackThread = new Thread(progressRunnable);
        playbackThread.start();
    }

    /**
     * Only clears the flag; the worker stops after its current sleep, and position is kept for the
     * next start.
     */
    private void stopPlayback() {
        playing = false;
    }

    /**
     * 曲线播放前进一步
     */
    private void advancePlayback() {
        // Position moves before the highlight, so the first step from 0 highlights x 1. After 300
        // the view's left edge follows at position - 300, keeping the cursor 300 units into the
        // 360 window: at 450 the view starts at 150.
        if (playing) {
            if (entries == null || entries.size() < 1) {
                // With no points, clearing the flag also makes the worker loop exit.
                playing = false;
            } else {
                position += 1;
                Logger.debug(logTag, "曲线正在播放=====当前位置:" + position + "=====数据总数量:" + entries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
                chart.highlightValue(position, 0, true);
                // At the end, state is reset and the play image is deselected so the next tap
                // starts again from 0; the view scrolls back and the fm markers replace the
                // cursor.
                if (position >= entries.size()) {
                    playing = false;
                    position = 0;
                    playImage.setSelected(false);
                    chart.moveViewToX(0);
                    chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
                } else {
                    if (position > 300) {
                        chart.moveViewToX(position - 300);
                    }
                }
            }
        }

    }

    /**
     * Null when no audio exists, the download has not finished or the service has not connected
     * yet; the toggle then does nothing.
     */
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
     * 微信分享
     */
    private void shareToWeChat() {
        // Builds a link to this record by dataId, with a 150 by 150 thumbnail scaled from a logo
        // resource. The full-size bitmap is recycled once the scaled copy exists. One request
        // object serves both choices, and each callback sets its scene just before sending.
        String url = "http://app.example:8133/webs/app_webview/txb/sjxq_fx.jsp?dataid=" + dataId;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_tx_share_logo);
        int THUMB_SIZE = 150;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = appContext.getString(R.string.share_title);
        msg.description = appContext.getString(R.string.share_description_tx_archives_detail);
        //缩略图片
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each share's transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        //分享弹窗
        new SharePopupWindow(this, getLayoutInflater().inflate(R.layout.bdk_activity_tx_archives_detail, null), new SharePopupWindow.WXShare() {
            @Override
            public void shareToFriend() {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // Sends only if the client app is installed and supports the API; otherwise a
                // failure toast is shown.
                if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI()) {
                    WXApiManager.getApi().sendReq(req);
                } else {
                    ToastUtils.show(appContext.getString(R.string.tip_share_wx_fail));
                }
            }

            @Override
            public void shareToTimeLine() {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (WXApiManager.getApi().isWXAppInstalled() && WXApiManager.getApi().isWXAppSupportAPI()) {
                    WXApiManager.getApi().sendReq(req);
                } else {
                    ToastUtils.show(appContext.getString(R.string.tip_share_wx_fail));
                }
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_archives_detail);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Keeps the screen on while the record is viewed, including during chart or audio
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //标题
        initTitleView();
        //加载数据
        loadData();
    }

    private void bindMusicService() {
        Intent playIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later on the main
        // thread through serviceConnection.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindMusicService() {
        unbindService(serviceConnection);
        musicService = null;
        bound = false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On connection the listener is registered before prepare, so onPrepared, which shows
            // the player, is not missed.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //获取service
            musicService = binder.getService();
            musicService.setOnPlayListener(musicServiceCallback);
            musicService.prepare(filePath);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            musicService = null;
        }
    };
    MusicService.OnPlayListener musicServiceCallback = new MusicService.OnPlayListener() {
        @Override
        public void onPrepared() {
            musicView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int currentPosition, int duration) {
            musicView.setPlayProcess(currentPosition, duration);
            // Stops and resets the player once less than 1000 remains or progress reaches 99
            // percent in integer math. Duration 60000 at 59200: 800 left, so it stops; duration
            // 200000 at 198000: 2000 left but 198000 * 100 / 200000 = 99, so it stops too.
            if (duration - currentPosition < 1000 || ((currentPosition * 100) / duration) >= 99) {
                musicService.stop();
                musicView.resetPlay();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if a bind was made, since unbinding a connection that was never bound is
        // not allowed.
        if (bound) {
            unbindMusicService();
        }
        // Clearing the flag makes the worker exit after its current sleep; cancelTag stops a
        // download still running, so its callback cannot bind after the activity is gone.
        playing = false;
        heartRates.clear();
        entries.clear();
        colors.clear();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_imgBtn) {
            shareToWeChat();
        } else if (v.getId() == R.id.img_play) {
            // The image's selected state doubles as the playback state; startPlayback(1) gives 500
            // ms per point.
            playImage.setSelected(!playImage.isSelected());
            if (playImage.isSelected()) {
                startPlayback(1);
            } else {
                stopPlayback();
            }
        }
    }
}
