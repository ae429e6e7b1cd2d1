/*
 * Playback bar for a music clip: a play toggle, a seek bar fed a percentage, and an elapsed/total
 * time label. User actions go out through PlayClickListener as play toggles and seek positions.
 * The player pushes its state back in through setPlayProcess and resetPlayState.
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

import com.jalvera.lib.common.util.BitmapDecoder;
import com.jalvera.module.fetal.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TXMusicView extends LinearLayout implements View.OnClickListener {

    private SeekBar seekBar;
    private TextView processText;
    private ImageView playButton;

    private PlayClickListener playClickListener;
    /**
     * Formats a millisecond count as minutes and seconds. With the UTC zone set in the
     * constructor, 75000 prints as 1:15 and is not shifted by the device's zone offset.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss");

    public TXMusicView(Context context) {
        this(context, null);
    }

    public TXMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXMusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_layout_tx_music, this, true);

        ImageView faceIcon = (ImageView)findViewById(R.id.img_face);
        // RGB_565 stores two bytes per pixel and has no alpha channel, so it takes half the memory
        // of ARGB_8888.
        faceIcon.setImageBitmap(BitmapDecoder.decodeSampledBitmap(context.getResources(), R.mipmap.bdk_tx_music_baby_face, 80, 80, Bitmap.Config.RGB_565));
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        processText = (TextView) findViewById(R.id.txt_process);
        playButton = (ImageView) findViewById(R.id.img_play);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are passed on. The setProgress calls in setPlayProcess also
                // trigger this callback, and the fromUser check keeps them from echoing back to
                // the listener.
                if (fromUser && playClickListener != null) {
                    playClickListener.onProgressSeek(progress);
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
     * Clears the play state without calling the listener.
     */
    public void resetPlayState() {
        playButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_play) {
            // The selected flag holds the play state: it flips first, and the listener receives
            // the new value.
            playButton.setSelected(!playButton.isSelected());
            if (playClickListener != null) {
                playClickListener.onPlayToggled(playButton.isSelected());
            }
        }
    }

    public interface PlayClickListener {
        void onPlayToggled(boolean isPlaying);

        void onProgressSeek(int progress);
    }

    public void setOnPlayClickListener(PlayClickListener listener) {
        this.playClickListener = listener;
    }

    public void setPlayProcess(int crtValue, int allValue) {
        if (allValue > 0) {
            // The total is capped at 120000, which the label shows as 2:00. Progress is then a
            // percentage: a current value of 30000 out of 120000 gives 25.
            if (allValue > 120000) {
                allValue = 120000;
            }
            seekBar.setProgress(crtValue * 100 / allValue);
            processText.setText(timeFormat.format(crtValue) + "/" + timeFormat.format(allValue));
        } else {
            // A total of zero or less shows an empty bar and 0:00/0:00, which also keeps the
            // division from dividing by zero.
            seekBar.setProgress(0);
            processText.setText(String.valueOf("0:00" + "/" + "0:00"));
        }
    }
}
