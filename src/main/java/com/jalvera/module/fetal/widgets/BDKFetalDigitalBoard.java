/*
 * Combines a live readout of FHR, FM count and FHR average with a care-time count-up and a record
 * countdown, and turns taps on its setting icons and countdown into OnBoardActionListener calls.
 * The host drives it. startRecording zeroes the readouts and starts the embedded
 * BDKFetalCountUpBoard, whose limit callback becomes onCareTimeEnd. startRecordCountdown runs the
 * countdown, and its end or a tap finishes the record through onRecordDone. stopCareTiming pauses
 * the count-up and swaps the countdown for the done text. fmCount, fhrAverage and startTime are
 * kept here for the getters, while care time is read back from the count-up.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.fetal.R;

/**
 * Digital board showing FHR, FM, average FHR and care time.
 */

public class BDKFetalDigitalBoard extends LinearLayout implements View.OnClickListener {

    /**
     * Actions reported by the board; each is called only when a listener has been set.
     */
    public interface OnBoardActionListener {

        void onTimeSetting();

        void onRecordSetting();

        void onRecordDone();

        void onCareTimeEnd();
    }

    private ImageView timeSettingIcon;
    private ImageView recordSettingIcon;
    private ImageView energyIcon;
    private TextView careTimeText;
    private CountdownView recordCountdown;
    private BDKFetalCountUpBoard careCountUp;
    private TextView startTimeText;
    private TextView fhrText;
    private TextView fmText;
    private TextView fhrAverageText;
    private TextView doneText;

    /**
     * Shown in fmText; changed by incrementFmCount, resetFmCount and setSummary.
     */
    private int fmCount = 0;
    private int fhrAverage = 0;
    /**
     * Formatted start time returned by getStartTime; empty until setStartTime is called.
     */
    private String startTime = "";

    private OnBoardActionListener listener;

    public BDKFetalDigitalBoard(Context context) {
        this(context, null);
    }

    public BDKFetalDigitalBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalDigitalBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.bdk_fetal_digital_board, this, true);

        timeSettingIcon = (ImageView) findViewById(R.id.img_time_setting);
        recordSettingIcon = (ImageView) findViewById(R.id.img_record_setting);
        energyIcon = (ImageView) findViewById(R.id.img_energy);
        careTimeText = (TextView) findViewById(R.id.txt_time);
        startTimeText = (TextView) findViewById(R.id.txt_start_time);
        fhrText = (TextView) findViewById(R.id.txt_fhr);
        fmText = (TextView) findViewById(R.id.txt_fm);
        fhrAverageText = (TextView) findViewById(R.id.txt_fhr_average);
        doneText = (TextView) findViewById(R.id.txt_done);
        recordCountdown = (CountdownView) findViewById(R.id.count_record_time);
        careCountUp = (BDKFetalCountUpBoard) findViewById(R.id.count_care_time);

        // Tapping the running countdown ends the record early, through the same onClick branch
        // that the end listener uses.
        recordCountdown.setOnClickListener(this);
        timeSettingIcon.setOnClickListener(this);
        recordSettingIcon.setOnClickListener(this);

        // Placeholder texts shown until the first updates arrive.
        fhrText.setText(String.valueOf("--"));
        fmText.setText(String.valueOf(fmCount));
        fhrAverageText.setText(String.valueOf("0"));
    }

    /**
     * Hides and stops the countdown, shows the done text, keeps the record setting icon hidden,
     * and clears the end listener that startRecordCountdown set.
     */
    private void resetRecordView() {
        doneText.setVisibility(View.VISIBLE);
        recordSettingIcon.setVisibility(View.GONE);
        recordCountdown.setVisibility(View.GONE);
        recordCountdown.stop();
        recordCountdown.setOnCountdownEndListener(null);
    }

    public void startRecordCountdown() {
        doneText.setVisibility(View.GONE);
        recordSettingIcon.setVisibility(View.GONE);
        recordCountdown.setVisibility(View.VISIBLE);
        // 121000 ms, that is 121 s.
        recordCountdown.start(121000L);
        recordCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView dv) {

                // Ending through performClick sends control into onClick, so a natural end and a
                // tap both run resetRecordView and then onRecordDone.
                recordCountdown.performClick();
            }
        });
    }

    public void setFhrValue(int fhr) {
        fhrText.setText(String.valueOf(fhr));
    }

    /**
     * Writes all four displays at once and sets the count-up's seconds to duration. fhrAverage is
     * not stored here, so getFhrAverage keeps returning the last value from setFhrAverage.
     */
    public void setSummary(int avg, int duration, int count, String time) {
        fhrAverageText.setText(String.valueOf(avg));
        careCountUp.setUsedTime(duration);
        this.fmCount = count;
        fmText.setText(String.valueOf(fmCount));
        startTimeText.setText(time);
    }

    /**
     * Only stores the formatted value for getStartTime; the text on screen changes through
     * setStartTimeText or setSummary.
     */
    public void setStartTime(long startTime) {
        this.startTime = DateUtil.formatDateTimeMinute(startTime);
    }

    public void setStartTimeText(String startTime) {
        // Null or empty input leaves the previous text in place.
        if (!TextUtils.isEmpty(startTime)) {
            startTimeText.setText(startTime);
        }
    }

    public void incrementFmCount() {
        // A negative count is clamped first: -3 becomes 0, then 1.
        if (fmCount < 0) {
            fmCount = 0;
        }
        fmCount += 1;
        fmText.setText(String.valueOf(fmCount));
    }

    public void setFhrAverage(int average) {
        this.fhrAverage = average;
        fhrAverageText.setText(String.valueOf(this.fhrAverage));
    }

    public void startCareCountUp(long limitMillis) {
        // reset zeroes the count before start queues the first tick, so the count-up begins from
        // 00:00.
        careCountUp.reset();
        // The limit callback is forwarded as onCareTimeEnd. Because a listener is always passed
        // here, the count-up stops its chain when the limit is reached.
        careCountUp.start(limitMillis, new BDKFetalCountUpBoard.OnTimeLimitListener() {
            @Override
            public void onTimeLimitReached() {

                if (listener != null) {
                    listener.onCareTimeEnd();
                }
            }
        });
    }

    public void resetFmCount() {
        fmCount = 0;
        fmText.setText(String.valueOf(fmCount));
    }

    public void setEnergyLevel(int level) {

        // Levels 0 to 4 pick one of five energy images and show the icon; any other value,
        // negative included, hides the icon while keeping its space.
        switch (level) {
            case 0: {

                energyIcon.setImageResource(R.mipmap.bdk_fetal_digital_board_energy_0);
                if (energyIcon.getVisibility() != View.VISIBLE) {
                    energyIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {

                energyIcon.setImageResource(R.mipmap.bdk_fetal_digital_board_energy_25);
                if (energyIcon.getVisibility() != View.VISIBLE) {
                    energyIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {

                energyIcon.setImageResource(R.mipmap.bdk_fetal_digital_board_energy_50);
                if (energyIcon.getVisibility() != View.VISIBLE) {
                    energyIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {

                energyIcon.setImageResource(R.mipmap.bdk_fetal_digital_board_energy_75);
                if (energyIcon.getVisibility() != View.VISIBLE) {
                    energyIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {

                energyIcon.setImageResource(R.mipmap.bdk_fetal_digital_board_energy_100);
                if (energyIcon.getVisibility() != View.VISIBLE) {
                    energyIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {

                energyIcon.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    /**
     * The count-up starts first, then the FM, FHR and average displays are zeroed; FHR shows 0
     * here rather than the initial --.
     */
    public void startRecording(long limitMillis) {
        startCareCountUp(limitMillis);
        resetFmCount();
        setFhrValue(0);
        setFhrAverage(0);
    }

    /**
     * pause lets the queued tick end the chain, so getCareTime still returns the seconds counted
     * so far.
     */
    public void stopCareTiming() {
        careCountUp.pause();
        resetRecordView();
    }

    /**
     * Hides the setting labels, the setting groups and the energy icon; hideSettingButtons below
     * has the same effect.
     */
    public void hideSettings() {
        findViewById(R.id.txt_time_setting).setVisibility(INVISIBLE);
        findViewById(R.id.txt_record_setting).setVisibility(INVISIBLE);

        findViewById(R.id.layout_time_setting).setVisibility(INVISIBLE);
        findViewById(R.id.layout_record_setting).setVisibility(INVISIBLE);
        energyIcon.setVisibility(View.INVISIBLE);
    }

    public void hideSettingButtons() {

        findViewById(R.id.txt_time_setting).setVisibility(INVISIBLE);
        findViewById(R.id.txt_record_setting).setVisibility(INVISIBLE);

        findViewById(R.id.layout_time_setting).setVisibility(INVISIBLE);
        findViewById(R.id.layout_record_setting).setVisibility(INVISIBLE);
        energyIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Whole seconds from the count-up, not milliseconds.
     */
    public int getCareTime() {
        return careCountUp.getUsedTime();
    }

    public int getFhrAverage() {
        return fhrAverage;
    }

    public int getFmCount() {
        return fmCount;
    }

    public String getStartTime() {
        return startTime;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_time_setting) {
            if (listener != null) {
                listener.onTimeSetting();
            }
        } else if (view.getId() == R.id.img_record_setting) {
            if (listener != null) {
                listener.onRecordSetting();
            }
        } else if (view.getId() == R.id.count_record_time) {
            resetRecordView();
            if (listener != null) {
                listener.onRecordDone();
            }
        }
    }

    public void setCareTime(int time) {
        // 1 shows 20分钟, 2 shows 40分钟, and any other value falls back to 20分钟.
        switch (time) {
            case 1: {
                careTimeText.setText(String.valueOf("20分钟"));
                break;
            }
            case 2: {
                careTimeText.setText(String.valueOf("40分钟"));
                break;
            }
            default: {
                careTimeText.setText(String.valueOf("20分钟"));
                break;
            }
        }
    }

    /**
     * Unlike setFhrValue, takes the text as is, so non-numeric text such as -- can be shown.
     */
    public void setFhr(String fhr) {
        fhrText.setText(fhr);
    }

    public void setOnBoardClickListener(OnBoardActionListener listener) {
        this.listener = listener;
    }

}
