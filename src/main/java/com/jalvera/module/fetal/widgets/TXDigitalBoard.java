/*
 * Monitoring dashboard that shows the current FHR value and its average, the FM count, a start
 * time, an elapsed care timer, a record countdown, settings icons and an energy indicator. Callers
 * push values in through the setters, read them back through the getters, and can restore them all
 * at once with restoreState. The care timer is a CountUpView whose limit reports onCareTimeEnd.
 * The record countdown ends by clicking itself, so a timeout and a tap both run through onClick.
 * User actions reach the host only through OnBoardClickListener.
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

import com.jalvera.lib.common.utils.TimeUtils;
import com.jalvera.module.fetal.R;

/**
 * 数字面板 View - 胎心监测
 */

public class TXDigitalBoard extends LinearLayout implements View.OnClickListener {
	private ImageView timeSettingImage;
	private ImageView recordSettingImage;
	private ImageView energyImage;
	private TextView timeText;
	private TextView startTimeText;
	private TextView fhrText;
	private TextView fmText;
	private TextView fhrAverageText;
	private TextView doneText;
	private CountdownView recordCountdown;
	private CountUpView careTimeView;
	private OnBoardClickListener boardClickListener;
	private int fmCount = 0;
	private int fhrAverage = 0;
	private String startTime = "";

	public TXDigitalBoard(Context context) {
		this(context, null);
	}

	public TXDigitalBoard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TXDigitalBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		service.inflate(R.layout.bdk_layout_tx_board_digital, this, true);

		timeSettingImage = (ImageView) findViewById(R.id.img_time_setting);
		recordSettingImage = (ImageView) findViewById(R.id.img_record_setting);
		energyImage = (ImageView) findViewById(R.id.img_energy);
		timeText = (TextView) findViewById(R.id.txt_time);
		startTimeText = (TextView) findViewById(R.id.txt_start_time);
		fhrText = (TextView) findViewById(R.id.txt_fhr);
		fmText = (TextView) findViewById(R.id.txt_fm);
		fhrAverageText = (TextView) findViewById(R.id.txt_fhr_average);
		doneText = (TextView) findViewById(R.id.txt_done);
		recordCountdown = (CountdownView) findViewById(R.id.count_record_time);
		careTimeView = (CountUpView) findViewById(R.id.count_care_time);

		recordCountdown.setOnClickListener(this);
		timeSettingImage.setOnClickListener(this);
		recordSettingImage.setOnClickListener(this);

		// Before any reading arrives the FHR shows "--" and the average shows "0"; resetBoard
		// later sets the FHR to "0" instead.
		fhrText.setText(String.valueOf("--"));
		fmText.setText(String.valueOf(fmCount));
		fhrAverageText.setText(String.valueOf("0"));
	}

	/**
	 * Returns the record area to its idle state: the done label is shown, the countdown is hidden
	 * and stopped, and its end listener is cleared so a stopped countdown cannot fire it.
	 */
	private void resetRecordView() {
		doneText.setVisibility(View.VISIBLE);
		recordSettingImage.setVisibility(View.GONE);
		recordCountdown.setVisibility(View.GONE);
		recordCountdown.stop();
		recordCountdown.setOnCountdownEndListener(null);
	}

	public void showRecordCountdown() {
		doneText.setVisibility(View.GONE);
		recordSettingImage.setVisibility(View.GONE);
		recordCountdown.setVisibility(View.VISIBLE);
		// Runs for 121000 ms; the end listener attached next sends the timeout through onClick
		// just like a tap.
		recordCountdown.start(121000L);

		recordCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			@Override
			public void onEnd(CountdownView countdownView) {
				recordCountdown.performClick();
			}
		});
	}

	public void setFhrText(int fhr) {
		fhrText.setText(String.valueOf(fhr));
	}

	/**
	 * careTime is in seconds and only updates the display; the care timer is not started.
	 */
	public void restoreState(int aFhrAverage, int careTime, int fmCount, String startTime) {
		this.fhrAverage = aFhrAverage;
		fhrAverageText.setText(String.valueOf(aFhrAverage));
		careTimeView.setUsedTime(careTime);

		this.fmCount = fmCount;
		fmText.setText(String.valueOf(this.fmCount));

		this.startTime = startTime;
		startTimeText.setText(startTime);
	}

	/**
	 * Stores the formatted start time for getStartTime without updating the visible text;
	 * setStartTimeText does the reverse and ignores empty input.
	 */
	public void setStartTimeMillis(long millis) {
		this.startTime = TimeUtils.formatTime(millis);
	}

	public void setStartTimeText(String startTime) {
		if (!TextUtils.isEmpty(startTime))
			startTimeText.setText(startTime);
	}

	public void incrementFmCount() {
		// A negative count, which restoreState can set, restarts from zero: -3 becomes 1 after
		// this call.
		if (fmCount < 0) {
			fmCount = 0;
		}

		fmCount++;
		fmText.setText(String.valueOf(fmCount));
	}

	public void setFhrAverage(int average) {
		this.fhrAverage = average;
		fhrAverageText.setText(String.valueOf(this.fhrAverage));
	}

	/**
	 * careTime is the limit in milliseconds passed to CountUpView. The timer is reset first so it
	 * always counts from zero, and a listener is always passed so the limit takes effect.
	 */
	public void startCareTimer(long careTime) {
		careTimeView.reset();

		careTimeView.start(careTime, new CountUpView.OnCountUpFinishListener() {
			@Override
			public void onFinish() {
				if (boardClickListener != null) {
					boardClickListener.onCareTimeEnd();
				}
			}
		});
	}

	public void resetFmCount() {
		fmCount = 0;
		fmText.setText(String.valueOf(fmCount));
	}

	public void setEnergyLevel(int level) {
		// Levels 0 to 4 pick an image and make it visible; any other value hides it with
		// INVISIBLE, which keeps its space in the layout.
		switch (level) {
			case 0:
				energyImage.setImageResource(R.mipmap.bdk_tx_board_digital_energy_0);
				if (energyImage.getVisibility() != View.VISIBLE)
					energyImage.setVisibility(View.VISIBLE);
				break;
			case 1:
				energyImage.setImageResource(R.mipmap.bdk_tx_board_digital_energy_25);
				if (energyImage.getVisibility() != View.VISIBLE)
					energyImage.setVisibility(View.VISIBLE);
				break;
			case 2:
				energyImage.setImageResource(R.mipmap.bdk_tx_board_digital_energy_50);
				if (energyImage.getVisibility() != View.VISIBLE)
					energyImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				energyImage.setImageResource(R.mipmap.bdk_tx_board_digital_energy_75);
				if (energyImage.getVisibility() != View.VISIBLE)
					energyImage.setVisibility(View.VISIBLE);
				break;
			case 4:
				energyImage.setImageResource(R.mipmap.bdk_tx_board_digital_energy_100);
				if (energyImage.getVisibility() != View.VISIBLE)
					energyImage.setVisibility(View.VISIBLE);
				break;
			default:
				energyImage.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Starts a new session: the care timer restarts with the given limit in milliseconds, and the
	 * FM count and both FHR values return to zero.
	 */
	public void resetBoard(long millis) {
		startCareTimer(millis);
		resetFmCount();
		setFhrText(0);
		setFhrAverage(0);
	}

	/**
	 * Pauses the care timer, keeping its elapsed seconds for getCareTime, and returns the record
	 * countdown to idle.
	 */
	public void stopCareTimer() {
		careTimeView.pause();
		resetRecordView();
	}

	public void hideSettingsAndEnergy() {
		findViewById(R.id.txt_time_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.txt_record_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_time_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_record_setting).setVisibility(View.INVISIBLE);
		energyImage.setVisibility(View.INVISIBLE);
	}

	public void hideAllSettings() {
		findViewById(R.id.txt_time_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.txt_record_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_time_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_record_setting).setVisibility(View.INVISIBLE);
		energyImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Elapsed seconds from the care timer.
	 */
	public int getCareTime() {
		return careTimeView.getUsedTime();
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
			if (boardClickListener != null) {
				boardClickListener.onTimeSettingClick();
			}
		} else if (view.getId() == R.id.img_record_setting) {
			if (boardClickListener != null) {
				boardClickListener.onRecordSettingClick();
			}
		} else if (view.getId() == R.id.count_record_time) {
			// The countdown is reset before the listener runs, for both a tap and a timeout.
			resetRecordView();
			if (boardClickListener != null) {
				boardClickListener.onCountdownClick();
			}
		}
	}

	public void setCareTime(int time) {
		// 1 shows the 20-minute label, 2 shows the 40-minute label, and any other value falls back
		// to 20 minutes.
		switch (time) {
			case 1:
				timeText.setText(String.valueOf("20分钟"));
				break;
			case 2:
				timeText.setText(String.valueOf("40分钟"));
				break;
			default:
				timeText.setText(String.valueOf("20分钟"));
				break;
		}
	}

	public void setFhr(String fhr) {
		fhrText.setText(fhr);
	}

	public void setOnBoardClickListener(OnBoardClickListener listener) {
		boardClickListener = listener;
	}

	/*************************************************************************
	 * public interface & class
	 ************************************************************************/

	public interface OnBoardClickListener {
		void onTimeSettingClick();

		void onRecordSettingClick();

		void onCountdownClick();

		void onCareTimeEnd();
	}
}
