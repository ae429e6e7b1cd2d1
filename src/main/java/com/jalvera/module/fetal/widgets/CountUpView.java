/*
 * Counts elapsed seconds and shows them as two-digit minutes and seconds, optionally calling a
 * listener once a time limit is reached. start posts a delayed message to TimerHandler, and each
 * handled message reposts itself and calls tick while the paused flag is clear. pause and reset
 * only set that flag, so the chain ends at the next message. The handler holds the view weakly so
 * queued messages do not keep it alive.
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

/**
 * 正计时 View.
 */

public class CountUpView extends LinearLayout {
	private OnCountUpFinishListener listener;
	private int usedSeconds = 0;
	private boolean paused = false;
	private long limitMillis = 0;
	private TextView minuteView;
	private TextView secondView;
	private final TimerHandler handler = new TimerHandler(this);

	private static final class TimerHandler extends Handler {
		private final WeakReference<CountUpView> viewRef;

		TimerHandler(CountUpView view) {
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			CountUpView view = viewRef.get();
			if (view != null) {
				view.handleTimerMessage(msg);
			}
		}
	}

	private void handleTimerMessage(Message msg) {
		switch (msg.what) {
			case 1:
				if (!paused) {
					// The next message is posted before tick, so when tick reaches the limit its
					// removeMessages cancels this one and counting stops; in the other order the
					// chain would carry on past the limit.
					handler.sendEmptyMessageDelayed(1, 1000);
					tick();
				}
				break;
		}
	}

	public CountUpView(Context context) {
		this(context, null);
	}

	public CountUpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		service.inflate(R.layout.bdk_layout_count_up, this, true);

		minuteView = (TextView) findViewById(R.id.mint);
		secondView = (TextView) findViewById(R.id.sec);

		reset();
	}

	private void tick() {
		usedSeconds++;

		// Minutes wrap at 60, so 3725 seconds shows as 02:05.
		int minutes = usedSeconds / 60 % 60;
		int seconds = usedSeconds % 60;

		if (minutes < 10) {
			minuteView.setText(String.valueOf("0" + minutes));
		} else {
			minuteView.setText(String.valueOf(minutes));
		}

		if (seconds < 10) {
			secondView.setText(String.valueOf("0" + seconds));
		} else {
			secondView.setText(String.valueOf(seconds));
		}

		// A limit of zero or less means counting without end.
		if (limitMillis <= 0) return;

		// The limit is reached once elapsed milliseconds meet it: with a 1,200,000 ms limit,
		// onFinish fires on the 1200th tick.
		if (usedSeconds * 1000 < limitMillis) return;

		// With no listener the timer keeps running past the limit.
		if (listener != null) {
			handler.removeMessages(1);
			listener.onFinish();
		}
	}

	public void reset() {
		minuteView.setText(String.valueOf("00"));
		secondView.setText(String.valueOf("00"));

		usedSeconds = 0;
		paused = true;
	}

	public void start(long millis, OnCountUpFinishListener l) {
		this.limitMillis = millis;
		this.listener = l;
		// Clears any pending tick so that calling start twice does not run two chains at once.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public int getUsedTime() {
		return usedSeconds;
	}

	/**
	 * Sets the count and the display without touching paused, so a running timer continues from
	 * this value.
	 */
	public void setUsedTime(int seconds) {
		this.usedSeconds = seconds;

		// update ui
		int minutes = this.usedSeconds / 60 % 60;
		int secs = this.usedSeconds % 60;

		if (minutes < 10) {
			minuteView.setText(String.valueOf("0" + minutes));
		} else {
			minuteView.setText(String.valueOf(minutes));
		}

		if (secs < 10) {
			secondView.setText(String.valueOf("0" + secs));
		} else {
			secondView.setText(String.valueOf(secs));
		}
	}

	/*************************************************************************
	 * public interface & class
	 ************************************************************************/

	public interface OnCountUpFinishListener {
		void onFinish();
	}
}
