/*
 * Shows a baby image, a play toggle, a seek bar and an elapsed/total time label for playback that
 * is run elsewhere. The host reports position through setPlayProcess and is told of play toggles
 * and user seeks through OnPlayListener. The play button's selected state stands for the play
 * state.
 */
package com.jalvera.module.fetal.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvera.lib.common.util.BitmapUtils;
import com.jalvera.module.fetal.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class BDKFetalMusicBoard extends LinearLayout implements View.OnClickListener {

    public interface OnPlayListener {

        void onPlayToggled(boolean playing);

        void onSeek(int progress);
    }

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");

    private SeekBar seekBar;
    private TextView processText;
    private ImageView playButton;

    private OnPlayListener playListener;

    public BDKFetalMusicBoard(Context context) {
        this(context, null);
    }

    public BDKFetalMusicBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalMusicBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_fetal_music_board, this, true);

        ImageView faceImg = (ImageView) findViewById(R.id.img_face);
        // 80 by 80 is the requested decode size passed to BitmapUtils, with RGB_565 as the bitmap
        // config.
        int boardWidth = 80;
        int boardHeight = 80;
        Bitmap faceBitmap = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(),
                R.mipmap.bdk_fetal_music_board_baby, boardWidth, boardHeight, Bitmap.Config.RGB_565);
        faceImg.setImageBitmap(faceBitmap);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        processText = (TextView) findViewById(R.id.txt_process);
        playButton = (ImageView) findViewById(R.id.img_play);

        playButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are forwarded, so progress set by setPlayProcess does not come
                // back as a seek.
                if (fromUser && playListener != null) {

                    playListener.onSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Clears the play state without notifying the listener.
     */
    public void resetPlayButton() {
        playButton.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_play) {
            // Flips the selection first and then reports the new value: true after the tap means
            // playing.
            playButton.setSelected(!playButton.isSelected());
            if (playListener != null) {
                playListener.onPlayToggled(playButton.isSelected());
            }
        }
    }

    public void setOnPlayClickListener(OnPlayListener listener) {
        this.playListener = listener;
    }

    public void setPlayProcess(int current, int total) {
        // Progress is a percentage of total. With current 30000 and total 150000, total is capped
        // to 120000, giving progress 25 and the text 0:30/2:00. current itself is not capped.
        if (total > 0) {

            int maxTime = 120000;
            if (total > maxTime) {
                total = maxTime;
            }
            int progress = current * 100 / total;
            seekBar.setProgress(progress);

            processText.setText(timeFormat.format(current) + "/" + timeFormat.format(total));
        } else {
            seekBar.setProgress(0);
            processText.setText(String.valueOf("0:00/0:00"));
        }
    }
}
