/*
 * Plays back one stored listening record. It reads the record from the launching intent and finds
 * its audio file under a base directory, downloading the file there first when it is missing. It
 * then binds a MusicService that prepares the file. Service callbacks show the music board and
 * move its progress, and the end of playback rewinds and switches the animated view back to the
 * still background. The board's play and pause toggles also swap those two image views. The title
 * bar's right button offers a share popup with a web-page link keyed by the record's dataId.
 * onCreate must run initViews before loadAudio, because loadAudio and the service callbacks use
 * the views it looks up.
 */
package com.jalvera.module.fetal.ui.care.measure.listen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.BottomPopup;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.audio.MusicService;
import com.jalvera.module.fetal.data.BDKFetalMeasureListenData;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;
import com.jalvera.module.fetal.widgets.BDKFetalMusicBoard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description: 胎心-听筒监测-胎心听筒声详情
 */

public class BDKFetalCareMeasureListenDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView gifListening;
    private ImageView recordingBg;
    private BDKFetalMusicBoard musicBoard;

    private IWXAPI wxApi;
    private String dataId;

    /**
     * Set as soon as a bind is requested, not when the connection arrives; onDestroy unbinds only
     * when it is true.
     */
    private boolean serviceBound = false;

    /**
     * Null until onServiceConnected runs and again after unbinding or disconnection; the play and
     * pause helpers check it before use.
     */
    private MusicService musicService;

    /**
     * Built as baseDir + ty before any bind, and read by onServiceConnected to tell the service
     * which file to prepare.
     */
    private String audioPath;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the bound service to hand back its LocalBinder.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            musicService = binder.getService();

            // The listener is attached before prepareSource, so the onPrepared callback for this
            // source reaches the board.
            musicService.setProgressListener(musicListener);
            musicService.prepareSource(audioPath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    MusicService.ProgressListener musicListener = new MusicService.ProgressListener() {
        @Override
        public void onPrepared() {
            // The board stays hidden until the source is ready to play, so it never shows when no
            // audio was bound.
            musicBoard.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(int progress, int max) {
            musicBoard.setPlayProcess(progress, max);
            // Playback counts as finished when less than 1000 is left or the integer percent
            // reaches 99. For example, max 60000 and progress 59200 leave 800, so it resets. Max
            // 200000 and progress 198000 leave 2000, but 198000*100/200000 = 99, so it also
            // resets. With max 0 and progress 0 the first test already holds, so the division
            // never runs.
            if((max - progress) < 1000 || (progress * 100 / max) >= 99){
                // Rewinds the service, resets the board's button and shows the still background
                // (state 1), so the next press starts from the beginning.
                musicService.resetToStart();
                musicBoard.resetPlayButton();
                setPlayState(1);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The left title button closes the screen and the right one opens the share popup.
        if (v.getId() == R.id.left_imgBtn) {
            this.finish();
        } else if (v.getId() == R.id.right_imgBtn) {
            share();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_measure_listen_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        loadAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android throws when unbindService gets a connection that was never bound, so the flag
        // guards the call.
        if(serviceBound){
            unbindMusicService();
        }

        // Cancels any download still tagged with this activity, so its onSuccess cannot bind a
        // service after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }


    /**
     * @Description 初始化界面
     */
    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.fetal_care_measure_listen_detail_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightImageButton(R.color.fetal_transparent, R.mipmap.bdk_share_white, this);
        titleView.setTitle(activity.getString(R.string.tx_care_measure_listen_detail_title), this);

        gifListening = (ImageView) findViewById(R.id.gif_listening);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The animated listening drawable is loaded once here; setPlayState only toggles its
        // visibility afterwards.
        Glide.with(this)
                .load(R.drawable.bdk_fetal_care_measure_listening)
                .apply(requestOptions)
                .into(gifListening);

        recordingBg = (ImageView) findViewById(R.id.img_recording_bg);

        musicBoard = (BDKFetalMusicBoard) findViewById(R.id.txMusicView);
        musicBoard.setOnPlayClickListener(new BDKFetalMusicBoard.OnPlayListener() {

            @Override
            public void onSeek(int seekPercent) {
                // Passes the board's seek percent straight to the service, which needs
                // musicService to be connected.
                musicService.seekToPercent(seekPercent);
            }

            @Override
            public void onPlayToggled(boolean play) {
                if (play) {
                    startPlayback();
                } else {
                    pausePlayback();
                }
            }
        });
    }

    /**
     * @Description 加载要播放的音频文件
     */
    private void loadAudio() {
        BDKFetalMeasureListenData measureListenData = (BDKFetalMeasureListenData)getIntent()
                .getSerializableExtra("key_tx_data");
        if (measureListenData == null) {
            // Without a record, the screen closes before wxApi, dataId or audioPath are set.
            finish();
        } else {
            // wxApi and dataId are set only in this branch and are used later by share().
            wxApi = WeChatApi.getInstance("YOUR_WECHAT_APP_ID").getApi();
            dataId = measureListenData.getDataid();

            String ty = measureListenData.getTy();
            // An empty ty means the record has no audio, so the board is hidden and no service is
            // bound.
            if(TextUtils.isEmpty(ty)){
                musicBoard.setVisibility(View.GONE);
            }else{
                // ty is a relative path with subdirectories, appended as is, so baseDir +
                // "/txb/sounds/x" points inside baseDir.
                audioPath = BDKFetalCareMeasureCareActivity.baseDir + ty;
                File audioFile = new File(audioPath);
                // A file already on disk is bound at once and no download happens.
                if(audioFile.isFile() && audioFile.exists()){
                    LogUtils.print(simpleName, "本地存在该音频文件" + audioPath);
                    bindMusicService();
                }else{
                    LogUtils.print(simpleName, "本地不存在该音频文件，需要下载");

                    // The same ty is appended to the server base URL, so the remote path mirrors
                    // the local relative path.
                    String audioUrl = "http://www.fetal-app.example:8133/webs/app_jk/sq" + ty;
                    audioFile.getParentFile().mkdirs(); // ty带子目录（/txb/sounds/），下载前建好
                    OkGo.get(audioUrl)
                            .tag(this)
                            .execute(new FileCallback(BDKFetalCareMeasureCareActivity.baseDir, ty) {

                                @Override
                                public void onSuccess(File file, Call call, Response response) {
                                    LogUtils.print(simpleName, "下载完成");
                                    // The file is checked again at audioPath before binding; if it
                                    // is not there, nothing is bound and the board stays hidden.
                                    File audioFile = new File(audioPath);
                                    if(audioFile.isFile() && audioFile.exists()){
                                        LogUtils.print(simpleName, "检查下载文件OK");
                                        bindMusicService();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // On failure nothing is bound, so the board is never made
                                    // visible by onPrepared.
                                    LogUtils.print(simpleName, "下载失败");
                                }
                            });
                }
            }
        }
    }

    private void startPlayback() {
        if (musicService != null) {
            musicService.play();
        }
        // The view switches to the playing state even when no service is connected yet.
        setPlayState(0);
    }

    private void pausePlayback() {
        if (musicService != null) {
            musicService.pause();
        }
        setPlayState(1);
    }

    /**
     * State 0 shows the animation and hides the still background; state 1 does the reverse; any
     * other value changes nothing.
     */
    private void setPlayState(int state) {
        switch (state) {
            case 0:
                gifListening.setVisibility(View.VISIBLE);
                recordingBg.setVisibility(View.INVISIBLE);
                break;
            case 1:
                gifListening.setVisibility(View.INVISIBLE);
                recordingBg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindMusicService() {
        Intent playIntent = new Intent(this, MusicService.class);
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The flag records that a bind was requested, so that onDestroy pairs it with an unbind.
        serviceBound = true;
    }

    private void unbindMusicService() {
        unbindService(serviceConnection);
        // Android does not call onServiceDisconnected after an explicit unbind, so the reference
        // is cleared here.
        musicService = null;
        serviceBound = false;
    }

    /**
     * @Description 分享-听筒监测详情
     */
    private void share() {
        // The shared link carries the record's dataId, which is set in loadAudio.
        String shareUrl = "http://www.fetal-app.example:8133/webs/app_webview/txb/ty_fx.jsp?dataid=" + dataId;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.bdk_fetal_share_logo);
        // The logo is scaled to a 150x150 thumbnail and the full-size bitmap is recycled once the
        // copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = activity.getString(R.string.share_title);
        msg.description = activity.getString(R.string.share_description_tx_care_listen_detail);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag includes the current time, so each share request gets its own tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        BottomPopup popup = new BottomPopup(this,
                getLayoutInflater().inflate(R.layout.bdk_fetal_care_measure_listen_detail_activity, null),
                new BottomPopup.ShareListener() {
                    @Override
                    public void onWeixinClick() {
                        // Both buttons reuse the one request and only set its scene, chat session
                        // here and timeline below, before sending.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // If the app is not installed, a failure toast is shown and nothing is
                        // sent.
                        if (wxApi.isWXAppInstalled()) {
                            wxApi.sendReq(req);
                        } else {
                            ToastUtil.showToast(activity.getString(R.string.tip_share_wx_fail));
                        }
                    }

                    @Override
                    public void onWeixinFriendsClick() {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        if (wxApi.isWXAppInstalled()) {
                            wxApi.sendReq(req);
                        } else {
                            ToastUtil.showToast(activity.getString(R.string.tip_share_wx_fail));
                        }
                    }
                });
        popup.showAtBottom();
    }
}
