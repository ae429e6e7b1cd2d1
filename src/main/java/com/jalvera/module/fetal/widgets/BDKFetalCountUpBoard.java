/*
 * Counts up whole seconds and shows them as two-digit minutes and seconds, with an optional
 * callback once a time limit is reached. A self-requeuing Handler message drives the count: start
 * queues the first message, and each delivery queues the next one a second later and then calls
 * tick. The paused flag, set by reset or pause, ends the chain at the next delivery. The Handler
 * reaches the view through a WeakReference, so a pending message alone does not keep a discarded
 * board reachable.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.fetal.R;

import java.lang.ref.WeakReference;

public class BDKFetalCountUpBoard extends LinearLayout {

    public interface OnTimeLimitListener {
        void onTimeLimitReached();
    }

    private static final class TimerHandler extends Handler {

        private final WeakReference<BDKFetalCountUpBoard> ref;

        TimerHandler(BDKFetalCountUpBoard view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BDKFetalCountUpBoard board = ref.get();
            if (board == null) {
                return;
            }
            board.handleTimerMessage(msg);
        }
    }

    private TextView minuteText;
    private TextView secondText;

    private OnTimeLimitListener timeLimitListener;
    /**
     * Seconds counted since reset or since the last setUsedTime; each tick adds one.
     */
    private int usedSeconds = 0;
    private boolean paused = false;
    /**
     * Zero or less disables the limit check in tick.
     */
    private long limitMillis = 0L;

    private final TimerHandler handler = new TimerHandler(this);

    public BDKFetalCountUpBoard(Context context) {
        this(context, null);
    }

    public BDKFetalCountUpBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalCountUpBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_fetal_count_up_board, this, true);

        minuteText = (TextView) findViewById(R.id.mint);
        secondText = (TextView) findViewById(R.id.sec);

        // Leaves the board paused at 00:00 until start is called.
        reset();
    }

    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The next message is queued before tick runs so that tick's removeMessages, on
                // reaching the limit, cancels it. In the other order the chain would keep running
                // past the limit.
                if (!paused) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    tick();
                }
                break;
            default:
                break;
        }
    }

    private void tick() {
        usedSeconds++;

        // The minute field wraps every hour: 3725 seconds shows 02:05.
        int minute = usedSeconds / 60 % 60;
        int second = usedSeconds % 60;

        if (minute < 10) {
            minuteText.setText(String.valueOf("0" + minute));
        } else {
            minuteText.setText(String.valueOf(minute));
        }

        if (second < 10) {
            secondText.setText(String.valueOf("0" + second));
        } else {
            secondText.setText(String.valueOf(second));
        }

        // Example: a limit of 1200000 ms is reached on the tick where usedSeconds becomes 1200.
        // With no listener set, this block does nothing and counting goes on past the limit.
        if (limitMillis > 0L && (usedSeconds * 1000) >= limitMillis) {
            if (timeLimitListener != null) {
                handler.removeMessages(1);
                timeLimitListener.onTimeLimitReached();
            }
        }
    }

    public void reset() {
        minuteText.setText(String.valueOf("00"));
        secondText.setText(String.valueOf("00"));
        usedSeconds = 0;
        // Leaves any queued tick in place; that tick sees paused and ends the chain without
        // counting, unless start removes it first.
        paused = true;
    }

    public void start(long limitMillis, OnTimeLimitListener timeLimitListener) {
        this.limitMillis = limitMillis;
        this.timeLimitListener = timeLimitListener;
        // A tick still queued from before would run a second chain beside the new one.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        // Cleared after queuing; the first delivery comes a second later and sees false.
        paused = false;
    }

    public void pause() {
        // Only sets the flag. The message already queued still arrives, then ends the chain
        // without counting, so usedSeconds keeps its value for getUsedTime.
        paused = true;
    }

    public int getUsedTime() {
        return usedSeconds;
    }

    public void setUsedTime(int usedSeconds) {
        // Shows the value with the same wrapping format as tick. It leaves paused and any queued
        // message as they are, so a running count carries on from the new value.
        this.usedSeconds = usedSeconds;

        int minute = this.usedSeconds / 60 % 60;
        int second = this.usedSeconds % 60;
        if (minute < 10) {
            minuteText.setText(String.valueOf("0" + minute));
        } else {
            minuteText.setText(String.valueOf(minute));
        }

        if (second < 10) {
            secondText.setText(String.valueOf("0" + second));
        } else {
            secondText.setText(String.valueOf(second));
        }
    }
}
