/*
 * Shows the result of a finished fetal heart monitoring session: it draws the heart-rate curve,
 * replays it point by point, plays the recorded audio, and uploads or saves the session. onCreate
 * runs initViews and then loadIntentData, which reads the session from the Intent extras, builds
 * the chart entries and binds the audio service. Replay works as a loop: startPlayback starts a
 * background thread that sends message 0 through FetalHandler. dispatchMessage then calls
 * updatePlayback on the main thread, which moves the highlight and the digital board. The upload
 * button runs confirmUpload, then checkServiceQuota, then submitData, then uploadAudio if there is
 * audio, then uploadFetalData. The last step stores a local record and closes the screen; the save
 * button skips the checks and starts at submitData.
 */
package com.jalvera.module.fetal.ui.care.measure.care;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.database.FetalDataDao;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.data.BDKFetalDetailData;
import com.jalvera.module.fetal.data.BDKFetalServiceData;
import com.jalvera.module.fetal.widgets.BDKFetalDigitalBoard;
import com.jalvera.module.fetal.widgets.BDKFetalMusicBoard;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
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
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心数据结果展示
 */
public class BDKFetalCareMeasureCareDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created while the activity is constructed, so the handler is bound to that thread's Looper.
     * It carries the replay ticks and the delayed "completed" dialog, and onDestroy clears both.
     */
    private final BDKFetalCareMeasureCareDetailActivity.FetalHandler handler = new BDKFetalCareMeasureCareDetailActivity.FetalHandler(this);
    private BDKFetalDigitalBoard digitalBoard;                                      // 胎心数字面板
    private LineChart chart;                                                        // 胎心图表
    private BDKFetalMusicBoard musicBoard;                                          //音频播放面板
    private ImageView playButton;                                                   //播放胎心按钮
    private EditText additionEdit;                                                  //附加信息
    private Button uploadButton, saveButton, abandonButton;                         //上传按钮、保存按钮和放弃按钮
    /**
     * Volatile because the main thread writes it and the replay thread reads it in its loop
     * condition.
     */
    private volatile boolean playing = false;                                       //是否正在播放状态。
    private Thread playThread;                                                      //曲线播放线程
    private MediaPlayer mediaPlayer;                                                //监护完成提示音乐
    /**
     * The session values in the fields below come from Intent extras in loadIntentData.
     * uploadFetalData sends them unchanged and copies them into the local record.
     */
    private int average;                                                            //胎心值的平均值
    private int totalTime;                                                          //总时长
    private int fmCount;                                                            //胎动总次数
    private String startTime;                                                       //开始监护时间
    private int pregnantCount;                                                      //已怀孕次数
    private String fhrData;                                                         //胎心数据
    private String fmData;                                                          //胎动数据
    private String audioPath;                                                       //音频路径
    private String audioName;                                                       //音频名称
    /**
     * Read from the intent_key_series extra. It is sent as txb_scxh only when non-empty, and it is
     * stored as the device id of the local record.
     */
    private String series;

    private boolean serviceBound = false;                                           //后台服务是否绑定
    /**
     * The full decoded heart-rate list. Only the values at even indexes become chart entries.
     */
    private List<Integer> fhrValues = new ArrayList<>();                            //胎心频率数组
    /**
     * Each entry's x is the list size at the moment it is added, so x runs 0..n-1 and equals the
     * entry's index, which replay relies on.
     */
    private ArrayList<Entry> entries = new ArrayList<>();                           //胎心图表数据点
    /**
     * Holds one color per entry, in the same order as entries. Transparent colors hide the curve
     * around invalid readings.
     */
    private List<Integer> colors = new ArrayList<>();                               //胎心图像颜色
    private MusicService musicService;                                              // 音乐播放服务
    /**
     * The x of the entry highlighted last. It goes back to 0 only when a replay reaches the end,
     * so stopping and starting again continues from the same place.
     */
    private int playPosition = 0;                                                   // 播放胎心数据时，播放到哪个位置
    /**
     * The pause between two replay ticks. startPlayback sets it from the speed.
     */
    private long playDelay = 500L;                                                  // 播放胎心数据时，数据延时

    /**
     * Builds one grey background guide line at a heart-rate value. initChart uses it for the eight
     * lines it draws in addition to the two pink dashed alert lines.
     */
    private LimitLine createLimitLine(float value) {
        LimitLine limitLine = new LimitLine(value);
        limitLine.setLineColor(activity.getResources().getColor(R.color.fetal_grey_lighter));
        limitLine.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.enableDashedLine(0, 0, 0);
        return limitLine;
    }

    /**
     * The speed divides the 500 ms base, so speed 1 gives 500 ms per point and speed 2 gives 250
     * ms. It must not be 0, or the long division throws.
     */
    private void startPlayback(int speed) {
        playing = true;
        playDelay = 500L / speed;
        // Interrupting the old thread makes its sleep throw, and it returns, so at most one thread
        // keeps sending ticks.
        if (playThread != null) {
            playThread.interrupt();
        }
        playThread = new Thread(playRunnable);
        playThread.start();
    }

    /**
     * Reads playDelay and playing again on every pass. After playing turns false, one more tick
     * can still arrive, and updatePlayback ignores it because it checks the flag first.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            while (playing) {
                try {
                    Thread.sleep(playDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Runs on the handler's thread, so every chart and view update from replay happens there and
     * not on the sleeping thread.
     */
    private void dispatchMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                updatePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * true releases any earlier player and starts a new looping tone. false stops and releases
     * only a player that is currently playing; any other player is left for onDestroy to release.
     */
    private void toggleMusic(boolean needPlay) {
        if (needPlay) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(activity, R.raw.bdk_fetal_music);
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

    /**
     * types is 1 for upload and 2 for save. An upload is refused unless totalTime equals
     * careDuration exactly: a 1800-second session with careDuration 2400 gets the 40-minute
     * message, and any other careDuration value gets the 20-minute text. An upload with no fetal
     * movement data asks the user first. A save skips both checks and the quota query.
     */
    private void confirmUpload(int types) {
        if (types == 1 && totalTime != BDKFetalCareMeasureCareActivity.careDuration) {
            String msg = null;
            if (BDKFetalCareMeasureCareActivity.careDuration == 2400) {
                msg = "您的监护时间未达到40分钟";
            } else {
                msg = "您的监护时间未达到20分钟";
            }
            new IosDialogBuilder(this)
                    .build()
                    .setMessage(msg)
                    .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
                    .disableNegative()
                    .setCancelable(true)
                    .show();
            // After a refused upload the upload button stays disabled for the rest of this screen.
            // Saving is still possible.
            uploadButton.setEnabled(false);
            uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
        } else if (types == 1) {
            if (TextUtils.isEmpty(fmData) || fmData.equals("none")) {// 胎动次数为零
                new IosDialogBuilder(activity)
                        .build()
                        .setMessage("本次监护的胎动次数为零，如您确定没有胎动，请点[上传数据]，如果您不确定没有胎动，请点[不上传数据]")
                        .setPositiveButton("上传数据", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming zero fetal movement continues to the same quota check
                                // a normal upload uses.
                                checkServiceQuota(types);
                            }
                        })
                        .setNegativeButton("不上传数据", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消上传
                                uploadButton.setEnabled(false);
                                uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
                            }
                        })
                        .setCancelable(true)
                        .show();
            } else {
                checkServiceQuota(types);
            }
        } else {
            submitData(types);
        }
    }

    /**
     * 查询is账户的服务次数是否够用
     */
    private void checkServiceQuota(int types) {
        // Asks the server how many service uses remain before sending anything. The reply must
        // parse as BDKFetalServiceData with hf 1. After that, a "免费" summary or a jxflag of 1 lets
        // the upload continue, and any other reply shows a notice and disables uploading.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }
        // A register type of "1" selects the first endpoint and sends three parameters; every
        // other type sends only userid.
        boolean freeMonitor = FetalRouterApi.getUserRegisterType(activity).equals("1");
        String url = freeMonitor ? "http://www.fetal-care.example:8133/webs/app_jk/zxzc/cx_tx_yfwcs.jsp" : "http://www.fetal-care.example:8133/webs/app_jk/sq/txb/yfwcs_cx_tx.jsp";
        // Tagging the request with the activity lets onDestroy cancel it through cancelTag.
        GetRequest request = OkGo.get(url).tag(this);
        if (freeMonitor) {
            request.params("sqid", FetalRouterApi.getSQUserId(activity));
            request.params("userid", FetalRouterApi.getUserId(activity));
            request.params("type", FetalRouterApi.getFetalPurchaseType(activity));
        } else {
            request.params("userid", FetalRouterApi.getUserId(activity));
        }
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Every request on this screen shows the loading indicator in onBefore and hides
                // it in onAfter, whatever the outcome.
                showLoading(null);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The body is trimmed before it is compared, so surrounding whitespace does not
                // stop it from matching "false" or parsing.
                s = s.trim();
                LogUtils.log(simpleName, "查询胎心监护余服务次数: " + s);
                if (TextUtils.isEmpty(s) || s.equals("false")) {
                    new IosDialogBuilder(activity)
                            .build()
                            .setMessage("上传参数不正确或非法的用户ID")
                            .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
                            .disableNegative()
                            .setCancelable(true)
                            .show();
                    return;
                }
                BDKFetalServiceData data = null;
                try {
                    // A JsonSyntaxException is swallowed and leaves data null, which the next
                    // check reports as a network error.
                    data = new Gson().fromJson(s, BDKFetalServiceData.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    return;
                }
                // Any hf value other than 1 stops the flow here without a dialog.
                if (data.getHf() != 1) {
                    ToastUtil.showToast("非法用户");
                    return;
                }
                String summary = data.getSfms();
                if (!TextUtils.isEmpty(summary) && summary.equals("免费")) {
                    submitData(types); // 如果是免费，继续上传
                    return;
                }
                String record = data.getTxlr();
                // jxflag 1 means uses remain. A txlr text other than empty or "无" is shown first,
                // and the upload goes on only after the user confirms it.
                if (data.getJxflag() == 1) { //如果未用完，继续上传
                    if (TextUtils.isEmpty(record) || record.equals("无")) {
                        submitData(types);
                    } else {
                        new IosDialogBuilder(activity)
                                .build()
                                .setMessage(record)
                                .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitData(types);
                                    }
                                })
                                .disableNegative()
                                .setCancelable(true)
                                .show();
                    }
                } else {
                    // No uses remain. The server's txlr text is shown if present, and a fixed
                    // "used up" message otherwise.
                    if (TextUtils.isEmpty(record) || record.equals("无")) {
                        new IosDialogBuilder(activity)
                                .build()
                                .setMessage("您的胎心服务次数已用完，不能请求执诊，请及时购买")
                                .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
                                .disableNegative()
                                .setCancelable(true)
                                .show();
                    } else {
                        new IosDialogBuilder(activity)
                                .build()
                                .setMessage(record)
                                .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), null)
                                .disableNegative()
                                .setCancelable(true)
                                .show();
                    }
                    //弹出提示窗口后，不能上传
                    uploadButton.setEnabled(false);
                    // Disabled after either dialog, so the user cannot retry the upload on this
                    // screen.
                    uploadButton.setBackgroundResource(R.drawable.bdk_selector_fill_grey);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure leaves the upload button enabled, so the user can try again.
                ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_error));
            }
        });
    }

    /**
     * Must run before loadIntentData, which writes to digitalBoard, playButton, musicBoard and
     * chart.
     */
    private void initViews() {
        //初始化titleView
        TitleView titleContainer = (TitleView) findViewById(R.id.fetal_care_measure_care_detail_title);
        // The activity is the listener, and onClick closes the screen for the left_imgBtn id.
        titleContainer.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleContainer.setTitle(activity.getString(R.string.tx_care_measure_title));
        //初始化数字面板
        initDigitalBoard();
        //初始化图表
        initChart();
        //初始化按钮控件
        initButtons();
    }

    /**
     * The trimmed note may have at most 100 characters: 100 passes and 101 shows a toast and
     * stops. With audio present the file is uploaded first, and uploadFetalData runs only after
     * the server accepts it.
     */
    private void submitData(int types) {
        String addition = additionEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(addition) && addition.length() > 100) {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_detail_over_100));
            return;
        }
        if (TextUtils.isEmpty(audioPath)) {
            uploadFetalData(types);
        } else {
            uploadAudio(types);
        }
    }

    /**
     * 初始化数字面板
     */
    private void initDigitalBoard() {
        digitalBoard = (BDKFetalDigitalBoard) findViewById(R.id.txDigitalBoard);
        // The settings buttons are hidden because this screen only shows results.
        digitalBoard.hideSettingButtons();
    }

    /**
     * 上传录音文件
     */
    private void uploadAudio(int types) {
        // Sends userid and the audio file as a multipart post. Only the exact reply "true" goes on
        // to the data upload. Empty and "false" show toasts, and any other text just ends the
        // request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }
        PostRequest request = OkGo
                .post("http://www.fetal-care.example:8133/webs/app_jk/sq/upfile_yyht.jsp")      //上传录音
                .tag(this)
                .isMultipart(true)
                .params("userid", FetalRouterApi.getUserId(activity))
                .params("file", new File(audioPath));
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showLoading(null);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                s = s.trim();
                Log.i(simpleName, "上传语音：" + s);
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                } else if (s.equals("false")) {
                    ToastUtil.showToast(activity.getString(R.string.tip_request_fail));
                } else if (s.equals("true")) {
                    uploadFetalData(types);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
            }
        });
    }

    /**
     * 初始化图表
     */
    private void initChart() {
        // The chart is static: touch, drag and zoom are off, so highlights appear only when the
        // code sets them. The selection listener still runs for those highlights and mirrors the
        // value on the digital board.
        chart = (LineChart) findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setDescription(null);
        chart.setNoDataText("");
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        chart.getAxisRight().setEnabled(false);                         //设置右侧坐标轴不可见
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The y value is cast to int, so 141.7 would show as 141.
                int y = (int) e.getY();
                digitalBoard.setFhr(String.valueOf(y));
            }

            @Override
            public void onNothingSelected() {
                digitalBoard.setFhr("--");
            }
        });


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setEnabled(true);
        xAxis.setTextColor(0xFFFFFF);
        xAxis.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        // Forces exactly 7 evenly spaced labels across the x range.
        xAxis.setLabelCount(7, true);

        LimitLine limitLine1 = new LimitLine(110);
        limitLine1.setLineColor(activity.getResources().getColor(R.color.fetal_pink));//设置警戒线的颜色
        limitLine1.setLineWidth(2f);//设置限制线宽
        limitLine1.setLabelPosition(LimitLabelPosition.RIGHT_TOP);
        limitLine1.setTextSize(10f);
        limitLine1.enableDashedLine(10, 10, 0);

        LimitLine limitLine2 = new LimitLine(160);
        limitLine2.setLineColor(activity.getResources().getColor(R.color.fetal_pink));//设置警戒线的颜色
        limitLine2.setLineWidth(2f);//设置限制线宽
        limitLine2.setLabelPosition(LimitLabelPosition.RIGHT_TOP);
        limitLine2.setTextSize(10f);
        limitLine2.enableDashedLine(10, 10, 0);
        //获取左边的坐标轴
        YAxis axisLeft = chart.getAxisLeft();     //获取yAxis
        axisLeft.removeAllLimitLines();              //重置
        axisLeft.addLimitLine(limitLine1);           //添加 LimitLine 到Yaxis
        axisLeft.addLimitLine(limitLine2);
        //将LimitLine添加到Yaxis中
        axisLeft.addLimitLine(createLimitLine(70));
        axisLeft.addLimitLine(createLimitLine(80));
        axisLeft.addLimitLine(createLimitLine(100));
        axisLeft.addLimitLine(createLimitLine(130));
        axisLeft.addLimitLine(createLimitLine(140));
        axisLeft.addLimitLine(createLimitLine(170));
        axisLeft.addLimitLine(createLimitLine(190));
        axisLeft.addLimitLine(createLimitLine(200));

        axisLeft.setGridColor(activity.getResources().getColor(R.color.fetal_grey_dark));
        // The y range is fixed at 60..210, so the scale does not follow the data.
        axisLeft.setAxisMaximum(210);
        axisLeft.setAxisMinimum(60);

        axisLeft.setDrawZeroLine(false);
        axisLeft.setDrawLimitLinesBehindData(true);

        chart.getLegend().setEnabled(false);

    }


    /**
     * Posts the session values with qqlb set to the request type. An empty note is sent as "无". A
     * reply that is neither empty nor "false" is taken as the server's data id, stored with a
     * local record, and the screen closes.
     */
    private void uploadFetalData(int type) {
        String audioText = additionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(audioText)) {
            audioText = "无";
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
            return;
        }
        // The final copy lets the callback store the same note that was sent.
        final String addition = audioText;
        PostRequest request = OkGo
                .post("http://www.fetal-care.example:8133/webs/app_jk/sq/txb/txtdsj_up.jsp")
                .tag(this)
                .params("userid", FetalRouterApi.getUserId(activity))
                .params("clsj", startTime)
                .params("clsc", String.valueOf(totalTime))
                .params("txl", String.valueOf(average))
                .params("c_tdcs", String.valueOf(fmCount))
                .params("yz", String.valueOf(pregnantCount))
                .params("txsj", fhrData)
                .params("tdsj", fmData)
                .params("fjwz", audioText)
                .params("qqlb", String.valueOf(type));         //1：上传，2：保存
        if (!TextUtils.isEmpty(audioName)) {
            // Sent only when an audio name exists, as a path under /txb/sounds/.
            request.params("yy", "/txb/sounds/" + audioName);
        }
        if (!TextUtils.isEmpty(series)) {
            request.params("txb_scxh", series);
        }
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showLoading(null);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                s = s.trim();
                Log.i(simpleName, "上传胎心数据：" + s);
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                } else if (s.equals("false")) {
                    ToastUtil.showToast(activity.getString(R.string.tip_upload_fail));
                } else {
                    // The local record mirrors the uploaded values. setUpload keeps the request
                    // type, so a saved session (2) can be told apart from an uploaded one (1).
                    FetalDataDao dao = new FetalDataDao(BDKFetalCareMeasureCareDetailActivity.this);
                    BDKFetalDetailData detailData = new BDKFetalDetailData();
                    detailData.setDeviceId(series);
                    detailData.setUserId(FetalRouterApi.getUserId(activity));
                    detailData.setDataId(s);
                    // The stamp is the time of local success, not the session's startTime.
                    detailData.setStamp(System.currentTimeMillis());
                    detailData.setAverage(average);
                    detailData.setTotalTime(totalTime);
                    detailData.setStartTime(startTime);
                    detailData.setPregnantCount(String.valueOf(pregnantCount));
                    detailData.setFmCount(fmCount);
                    detailData.setFhrData(fhrData);
                    detailData.setFmData(fmData);
                    detailData.setAudioPath(audioPath);
                    detailData.setAudioText(addition);
                    detailData.setUpload(type);
                    dao.insert(detailData);
                    ToastUtil.showToast(activity.getString(R.string.tip_send_success));
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
            }
        });
    }

    /**
     * Finds the controls and routes clicks to onClick. Seek and play/pause on the music board go
     * straight to musicService, which the service connection sets.
     */
    private void initButtons() {
        playButton = (ImageView) findViewById(R.id.img_play);
        additionEdit = (EditText) findViewById(R.id.et_addition);
        uploadButton = (Button) findViewById(R.id.btn_upload);
        saveButton = (Button) findViewById(R.id.btn_save);
        abandonButton = (Button) findViewById(R.id.btn_abandon);
        musicBoard = (BDKFetalMusicBoard) findViewById(R.id.txMusicView);

        playButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        abandonButton.setOnClickListener(this);

        musicBoard.setOnPlayClickListener(new BDKFetalMusicBoard.OnPlayListener() {

            @Override
            public void onSeek(int percent) {
                musicService.seekToPercent(percent);
            }

            @Override
            public void onPlayToggled(boolean play) {
                if (play) {
                    playMusic();
                } else {
                    pauseMusic();
                }
            }
        });
    }

    /**
     * The fetal-movement marks from setupChartData. Replay replaces them with its own highlight
     * and restores them when it ends.
     */
    private List<Highlight> highlights = new ArrayList<>();                         //胎动标注

    /**
     * Int extras default to 0 and string extras may be null. The heart-rate string is decoded and
     * every other value is kept. For a decoded list [140,141,0,0,135,136], indexes 0, 2 and 4 give
     * entries x0=140, x1=0 and x2=135.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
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

        digitalBoard.setSummary(average, totalTime, fmCount, startTime);
        if (!TextUtils.isEmpty(fhrData)) {
            fhrValues = CodecUtil.splitIntList(fhrData);
            for (int i = 0; i < fhrValues.size(); i++) {
                int value = fhrValues.get(i);
                // (i + 1) is odd only when i is even, so this keeps indexes 0, 2, 4 and so on.
                if ((i + 1) % 2 != 0) {
                    entries.add(new Entry(entries.size(), value));
                    if (value > 0) {
                        // Opaque pink. 0xF83863 below is the same RGB with a zero alpha byte,
                        // which makes it fully transparent.
                        colors.add(0xFFF83863);
                    } else {
                        // 无效的胎心值用透明色绘制
                        if (colors.size() > 0 && colors.get(colors.size() - 1) != 0xF83863)
                            colors.set(colors.size() - 1, 0xF83863);
                        colors.add(0xF83863);
                    }
                }
            }
            setupChartData();
        } else {
            // Without heart-rate data there is nothing to replay, so the play button is hidden and
            // the chart gets no data.
            playButton.setVisibility(View.GONE);
        }

        // The audio board is hidden when either the path or the name is missing. The service is
        // bound only when the file exists on disk.
        if (TextUtils.isEmpty(audioPath) || TextUtils.isEmpty(audioName)) {
            musicBoard.setVisibility(View.GONE);
        } else {
            File musicFile = new File(audioPath);
            if (musicFile.isFile() && musicFile.exists()) {
                bindMusicService();
            }
        }

        // A session of exactly careDuration seconds gets a non-cancelable "completed" dialog with
        // a looping tone after 500 ms, and confirming it stops the tone. Posting it through the
        // handler lets onDestroy drop it if the screen closes first.
        if (totalTime == BDKFetalCareMeasureCareActivity.careDuration) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new IosDialogBuilder(activity)
                            .build()
                            .setMessage("胎心监护已完成")
                            .setPositiveButton(activity.getString(R.string.tx_care_measure_detail_dialog_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleMusic(false);
                                }
                            })
                            .disableNegative()
                            .setCancelable(false)
                            .show();
                    toggleMusic(true);
                }
            }, 500);
        }
    }

    /**
     * Builds two data sets over the same entries. The first uses the per-entry colors and a blue
     * 1.5 px highlight for replay. The second is drawn fully transparent and carries the teal 1 px
     * fetal-movement highlights.
     */
    private void setupChartData() {
        LineDataSet dataSet = new LineDataSet(entries, "FHR bpm");

        dataSet.setColors(colors);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(2);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setFormLineWidth(2);
        dataSet.setCircleRadius(2);
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightColor(0xFF037BFF);
        dataSet.setHighlightLineWidth(1.5f);
        dataSet.setDrawHorizontalHighlightIndicator(false);

        LineDataSet dataSet2 = new LineDataSet(entries, "FHR bpm");
        dataSet2.setColor(0xF83863);
        dataSet2.setDrawCircles(false);
        dataSet2.setLineWidth(2);
        dataSet2.setDrawCircleHole(false);
        dataSet2.setDrawValues(false);
        dataSet2.setDrawFilled(false);
        dataSet2.setFormLineWidth(2);
        dataSet2.setCircleRadius(2);
        dataSet2.setHighlightEnabled(true);
        dataSet2.setHighLightColor(0xFF2CABAF);
        dataSet2.setHighlightLineWidth(1f);
        dataSet2.setDrawHorizontalHighlightIndicator(false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        dataSets.add(dataSet2);

        LineData data = new LineData(dataSets);
        chart.setData(data);
        //设置默认胎动标注，图表只取了一半的胎心数据点，所以胎动位置需要除以2
        if (!TextUtils.isEmpty(fmData) && !fmData.equals("none")) {
            // Movement positions are indexes into the full heart-rate list, so each is halved to
            // match the kept entries. "40,41,300" gives x 20, 20 and 150. Parts that are not
            // numbers are skipped.
            String[] fms = fmData.split(",");
            highlights.clear();
            for (int i = 0; i < fms.length; i++) {
                try {
                    int position = Integer.parseInt(fms[i]) / 2;
                    // With int arguments this picks the (x, dataSetIndex, stackIndex) constructor,
                    // so the mark goes on the second, transparent data set.
                    Highlight highlight = new Highlight(position, 1, 0);
                    highlights.add(highlight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        }
        // Rounds the x maximum up to a whole number of 360-point pages. 1000 entries give 2 pages
        // plus 280 left over, so 3 pages and 1080; 720 entries stay 720.
        int page = (entries.size() + 0) / 360;
        int finalCount = 0;
        if ((entries.size() + 0) % 360 > 0) {
            page = page + 1;
            finalCount = page * 360;
        } else {
            finalCount = page * 360;
        }
        chart.getXAxis().setAxisMaximum(finalCount);//设置显示最大的X轴数值
        //可见的X轴范围固定为360个点
        chart.setVisibleXRangeMinimum(360);
        chart.setVisibleXRangeMaximum(360);

        chart.invalidate();

    }

    /**
     * 停止播放曲线
     */
    private void stopPlaying() {
        // Only clears the flag. The thread ends after its current sleep, and playPosition is kept.
        playing = false;
    }

    /**
     * 更新播放。
     */
    private void updatePlayback() {
        //如果没有正在播放，直接返回
        if (!playing) {
            return;
        }
        //如果数据为空，停止播放并且返回
        if (entries == null || entries.size() < 1) {
            // With no entries, replay stops itself.
            playing = false;
            return;
        }
        playPosition++;
        LogUtils.log(simpleName, "曲线正在播放=====当前位置:" + playPosition + "=====数据总数量:" + entries.size() + "=====曲线总的点数量:" + chart.getXAxis().getAxisMaximum());
        // callListener true runs onValueSelected, so the digital board follows the moving point.
        chart.highlightValue(playPosition, 0, true);
        // At the end the position resets, the play toggle is cleared, the view goes back to x 0
        // and the movement marks return.
        if (playPosition >= entries.size()) {
            playing = false;
            playPosition = 0;
            playButton.setSelected(false);
            // 恢复初始位置
            chart.moveViewToX(0);
            chart.highlightValues(highlights.toArray(new Highlight[highlights.size()]));
        } else if (playPosition > 360) {
            // Past the first page the view scrolls so the highlighted point stays at the right
            // edge. At position 400 the view starts at 40.
            chart.moveViewToX(playPosition - 360);
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        // musicService is null until the service connects and after unbinding, so the call is
        // skipped then.
        if (musicService != null) {
            musicService.play();
        }
    }

    /**
     * 暂停播放音乐
     */
    private void pauseMusic() {
        if (musicService != null) {
            musicService.pause();
        }
    }

    /**
     * 本地音乐播放回调
     */
    MusicService.ProgressListener musicCallback = new MusicService.ProgressListener() {
        @Override
        public void onPrepared() {
            // The board and the note field become visible only once the service has prepared the
            // audio.
            musicBoard.setVisibility(View.VISIBLE);
            additionEdit.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int current, int total) {
            musicBoard.setPlayProcess(current, total);
            // The player rewinds when fewer than 1000 of the service's progress units remain or at
            // least 99 percent has played. With total 60000 and current 59500, 500 remain, so it
            // resets.
            int sec = total - current;
            if (sec < 1000 || current * 100 / total >= 99) {
                musicService.resetToStart();
                musicBoard.resetPlayButton();
            }
        }
    };

    /**
     * On connect it stores the service, registers the progress callback and prepares audioPath.
     * The callback can show the board only after this.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService.LocalBinder) binder).getService();
            musicService.setProgressListener(musicCallback);
            musicService.prepareSource(audioPath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * 绑定服务
     */
    private void bindMusicService() {
        // serviceBound is set as soon as the bind is requested, so onDestroy unbinds even if
        // onServiceConnected never ran.
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * 解绑服务
     */
    private void unbindMusicService() {
        // The reference is cleared together with the unbind, so the music board calls are skipped
        // from then on.
        unbindService(serviceConnection);
        musicService = null;
        serviceBound = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.img_play) {
            // The play button's selected state is the replay state. updatePlayback clears it when
            // a replay ends.
            playButton.setSelected(!playButton.isSelected());
            if (playButton.isSelected()) {
                startPlayback(1);
            } else {
                stopPlaying();
            }
        } else if (v.getId() == R.id.btn_upload) {
            // 1 requests an upload with the duration, movement and quota checks.
            confirmUpload(1);
        } else if (v.getId() == R.id.btn_save) {
            // 2 saves through the same upload call without those checks.
            confirmUpload(2);
        } else if (v.getId() == R.id.btn_abandon) {
            // Abandon closes the screen without storing anything.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_measure_care_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views first, then data, because loadIntentData writes to the views initViews finds.
        initViews();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the audio, stops replay, drops pending ticks and the delayed dialog, releases
        // the tone, cancels requests tagged with this activity, and empties the data lists.
        super.onDestroy();
        if (serviceBound) {
            unbindMusicService();
        }
        playing = false;
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        OkGo.getInstance().cancelTag(this);
        fhrValues.clear();
        entries.clear();
        colors.clear();
    }


    /**
     * Static, with a WeakReference, so queued messages do not keep a finished activity alive. A
     * message whose activity has been collected is ignored.
     */
    private static final class FetalHandler extends Handler {
        private final WeakReference<BDKFetalCareMeasureCareDetailActivity> activityRef;

        FetalHandler(final BDKFetalCareMeasureCareDetailActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(final Message msg) {
            BDKFetalCareMeasureCareDetailActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

}
