/*
 * Drives a search panel that switches between start, scanning, empty-with-countdown and result
 * states, shows oxygen, pulse and PI readings, and runs a countdown. The host sets the state with
 * setState, passes readings through setData, and starts or stops the countdown. Taps and the end
 * of the countdown go back through OnSearchClickListener. viewType holds the last state and
 * decides which calls take effect: taps count only in state 0, readings only in states 3 and 4,
 * and the countdown starts only in state 3. counting records whether a countdown is running, so
 * startCountdown does not restart one in progress.
 */
package com.jalvera.module.oxygen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.module.oxygen.R;

/**
 * Custom oxygen search layout.
 *
 */
public class BDKOxygenSearch extends RelativeLayout {

    private RelativeLayout searchLayout;
    private LinearLayout resultLayout;
    private TextView symbolText;
    private TextView oxygenText;
    private TextView pulseText;
    private TextView piText;
    private CountdownView countdownView;
    // Countdown is counting?
    private boolean counting;
    // Scan countdown time(ms).
    private long scanCountdownMillis = 31000L;
    // Empty countdown time(ms).
    private long emptyCountdownMillis = 30000L;
    // Current view type.
    private int viewType = -1;
    /**
     * The three colors are read once from the application context when the view is built.
     */
    private int progressRedColor = BaseApplication.getContext().getResources().getColor(R.color.oxygen_progress_red);
    private int progressYellowColor = BaseApplication.getContext().getResources().getColor(R.color.oxygen_progress_yellow);
    private int primaryColor = BaseApplication.getContext().getResources().getColor(R.color.colorPrimary);
    /**
     * May be null; each callback checks it before use.
     */
    private OnSearchClickListener listener;

    public BDKOxygenSearch(Context context) {
        this(context, null);
    }

    public BDKOxygenSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKOxygenSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.bdk_oxygen_search, this, true);
        searchLayout = (RelativeLayout) findViewById(R.id.oxygen_search_rl);
        resultLayout = (LinearLayout) findViewById(R.id.oxygen_search_result_ly);
        symbolText = (TextView) findViewById(R.id.oxygen_search_symbol_tv);
        oxygenText = (TextView) findViewById(R.id.oxygen_search_oxygen_tv);
        pulseText = (TextView) findViewById(R.id.oxygen_search_pulse_tv);
        piText = (TextView) findViewById(R.id.oxygen_search_pi_tv);
        countdownView = (CountdownView) findViewById(R.id.oxygen_search_time_tv);
        counting = false;

        // Register countdown end listener.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // When the countdown runs out, the panel turns grey and counting is cleared so
                // startCountdown can run again, and only then is the listener told.
                countdownView.stop();
                countdownView.setBackgroundResource(R.drawable.bdk_oxygen_search_shape_grey);
                counting = false;
                if (null != listener) {
                    listener.onCountdownEnd();
                }
            }
        });

        // Register click listener.
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the panel is in the start state 0.
                if (viewType == 0) {
                    if (null != listener) {
                        listener.onSearchClick();
                    }
                }
            }
        });
    }

    // Set oxygen text color by availability and value.
    private void setValueColor(boolean availability, int value) {
        // The color follows the oxygen value only when the reading is available; otherwise it is
        // the primary color whatever the value.
        if (!availability) {
            oxygenText.setTextColor(primaryColor);
            symbolText.setTextColor(primaryColor);
        } else {
            // Thresholds: 95 and above uses the primary color, 90 to 94 yellow, anything lower
            // red; for example 92 is yellow and 89 is red.
            if (value >= 95) {
                oxygenText.setTextColor(primaryColor);
                symbolText.setTextColor(primaryColor);
            } else if (value < 95 && value >= 90) {
                oxygenText.setTextColor(progressYellowColor);
                symbolText.setTextColor(progressYellowColor);
            } else {
                oxygenText.setTextColor(progressRedColor);
                symbolText.setTextColor(progressRedColor);
            }
        }
    }

    // Update oxygen layout values.
    private void updateValues(boolean availability, int oxygen, int pulse, float pi) {
        // An oxygen value of 0 shows "--" with the symbol text hidden; it turns red only when
        // availability is true, and otherwise keeps its previous color.
        if (oxygen == 0) {
            symbolText.setVisibility(GONE);
            oxygenText.setText("--");
            if (availability) {
                oxygenText.setTextColor(progressRedColor);
            }
        } else {
            oxygenText.setText(String.valueOf(oxygen));
            symbolText.setVisibility(VISIBLE);
            setValueColor(availability, oxygen);
        }

        // A pulse of 0 also shows "--". PI has no such case and is always printed, so 0 appears as
        // "0.0".
        if (pulse == 0) {
            pulseText.setText("--");
        } else {
            pulseText.setText(String.valueOf(pulse));
        }

        piText.setText(String.valueOf(pi));
    }

    /**
     * Start countdown interface.
     */
    public void startCountdown() {
        // Acts only in state 3 with no countdown already running, and then counts from 31000 ms,
        // while setState(3) displays 30000 ms before it starts; calls in other states do nothing.
        if (viewType == 3
                && !counting) {
            countdownView.start(scanCountdownMillis);
            countdownView.setBackgroundResource(R.drawable.bdk_oxygen_search_shape_primary);
            counting = true;
        }
    }

    /**
     * Stop countdown interface.
     */
    public void stopCountdown() {
        // Works in any state: it halts the countdown, shows all zeros and turns the background
        // grey.
        countdownView.stop();
        countdownView.allShowZero();
        countdownView.setBackgroundResource(R.drawable.bdk_oxygen_search_shape_grey);
        counting = false;
    }

    /**
     * Get current view type.
     *
     * @return view type
     */
    public int getViewType() {
        return viewType;
    }

    /**
     * Set data to view.
     *
     * @param availability availability
     * @param oxygen oxygen
     * @param pulse pulse
     * @param pi pi
     */
    public void setData(boolean availability, int oxygen, int pulse, float pi) {
        // Readings passed in any other state are dropped, not stored, so they must be sent again
        // after switching to state 3 or 4.
        if (viewType == 3
            || viewType == 4) {
            updateValues(availability, oxygen, pulse, pi);
        }
    }

    /**
     * Set click listener.
     *
     * @param clickListener click listener
     */
    public void setOnSearchClickListener(OnSearchClickListener clickListener) {
        this.listener = clickListener;
    }

    /**
     * Set current layout state.
     *
     * @param context context
     * @param state state
     */
    public void setState(Context context, int state) {
        // Any int is stored as viewType, but only 0, 2, 3 and 4 change the views; state 4 shows
        // the results without touching the countdown.
        viewType = state;
        switch (state) {
            case 0:
                searchLayout.setBackgroundResource(R.mipmap.bdk_oxygen_search_start);
                resultLayout.setVisibility(GONE);
                break;
            case 2:
                searchLayout.setBackgroundResource(R.mipmap.bdk_oxygen_search_scanning);
                resultLayout.setVisibility(GONE);
                break;
            case 3:
                searchLayout.setBackgroundResource(R.mipmap.bdk_oxygen_search_empty);
                resultLayout.setVisibility(VISIBLE);
                countdownView.setBackgroundResource(R.drawable.bdk_oxygen_search_shape_primary);
                // Only displays the 30000 ms value; counting begins when startCountdown is called.
                countdownView.updateShow(emptyCountdownMillis);
                break;
            case 4:
                searchLayout.setBackgroundResource(R.mipmap.bdk_oxygen_search_empty);
                resultLayout.setVisibility(VISIBLE);
                break;
        }
    }

    // Listener used to handle clicking event.
    public interface OnSearchClickListener {
        /**
         * Called when the panel is tapped in state 0.
         */
        void onSearchClick();
        /**
         * Called after the countdown reaches its end and the panel has turned grey.
         */
        void onCountdownEnd();
    }

}
