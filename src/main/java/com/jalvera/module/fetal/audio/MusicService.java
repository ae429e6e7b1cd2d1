/*
 * A bound service that wraps one MediaPlayer. Clients bind and get the instance through
 * LocalBinder, call prepareSource with a source, then play, pause, seek or reset. When preparation
 * finishes, the prepared callback fires and a handler loop starts. That loop reports the current
 * position and duration to the registered ProgressListener about once a second until the service
 * is destroyed. The player is created in onCreate and released in onDestroy, so the control
 * methods assume the service is alive.
 */
package com.jalvera.module.fetal.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MusicService extends Service {

    public MediaPlayer mediaPlayer;
    private ProgressListener listener = null;
    /**
     * The handler holds the service only weakly, so a queued delayed message does not keep a
     * destroyed service reachable.
     */
    private final MusicService.ProgressHandler handler = new MusicService.ProgressHandler(this);
    public IBinder binder = new LocalBinder();


    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending progress tick before the player is released, so the loop does not
        // query a released MediaPlayer.
        handler.removeMessages(0);
        mediaPlayer.stop();
        mediaPlayer.release();
    }


    private static final class ProgressHandler extends Handler {

        private final WeakReference<MusicService> serviceRef;

        ProgressHandler(MusicService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = this.serviceRef.get();
            if (service != null) {
                service.handleProgressMessage(msg);
            }
        }

    }

    /**
     * Message 0 is the progress tick. Clearing queued ticks first keeps a single tick in flight,
     * and re-posting after 1000 ms keeps the loop running until onDestroy removes it.
     */
    private void handleProgressMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 移除队列中旧的更新消息
                this.handler.removeMessages(0);
                if (this.listener != null) {
                    this.listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }

                this.handler.sendEmptyMessageDelayed(0, 1000);
                break;
            default:
                break;
        }

    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public void play() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void seekToPercent(int percentValue) {
        if (mediaPlayer != null) {
            // Converts a percent into milliseconds of the duration; for example, a 240000 ms track
            // at 25 gives 60000. Integer division truncates any fraction.
            int time = mediaPlayer.getDuration() * percentValue / 100;
            mediaPlayer.seekTo(time);
        }
    }


    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public interface ProgressListener {
        void onProgress(int currentTime, int totalTime);

        void onPrepared();
    }

    public void prepareSource(String source) {
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                //实现OnPreparedListener监听器
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (listener != null) {
                        listener.onPrepared();
                    }

                    // The once-a-second progress loop starts only here, after the source is ready,
                    // so no progress is reported before preparation.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Leaves the player positioned at the start and paused, so the next play() resumes from the
     * beginning.
     */
    public void resetToStart() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
    }
}
