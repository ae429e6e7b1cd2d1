/*
 * Presents two selectable options, care and listen, and reports taps on them through
 * OnModeSelectListener. mode holds the selected option (0 care, 1 listen), and applyMode restyles
 * both options to match it. Each tap notifies the listener first and then moves the highlight only
 * if auto-switch is on for that option. With auto-switch off, the listener still hears of the tap
 * but mode and highlight stay as they were, since applyMode is private and is reached only from
 * the constructor and clicks.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.fetal.R;

public class BDKFetalMeasureMode extends LinearLayout implements View.OnClickListener {

    public interface OnModeSelectListener {

        void onModeSelected(int type);
    }

    /**
     * 0 for care, 1 for listen; isListenMode reads it.
     */
    private int mode = 0;
    /**
     * When false, a tap on that option is still reported but does not change mode or styling.
     */
    private boolean careAutoSwitch = true;
    private boolean listenAutoSwitch = true;

    private LinearLayout careLayout;
    private LinearLayout listenLayout;
    private ImageView careIcon;
    private ImageView listenIcon;
    private TextView careText;
    private TextView listenText;

    private OnModeSelectListener modeListener;

    public BDKFetalMeasureMode(Context context) {
        this(context, null);
    }

    public BDKFetalMeasureMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalMeasureMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_fetal_measure_mode, this, true);

        careLayout = (LinearLayout) findViewById(R.id.layout_care);
        listenLayout = (LinearLayout) findViewById(R.id.layout_listen);
        careIcon = (ImageView) findViewById(R.id.img_care);
        listenIcon = (ImageView) findViewById(R.id.img_listen);
        careText = (TextView) findViewById(R.id.txt_care);
        listenText = (TextView) findViewById(R.id.txt_listen);

        careLayout.setOnClickListener(this);
        listenLayout.setOnClickListener(this);

        // Starts with care selected.
        applyMode(0);
    }

    private void applyMode(int type) {
        // mode is stored before the check, so a value other than 0 or 1 would change
        // isListenMode's result without restyling either option.
        mode = type;
        if (mode == 0) {
            careLayout.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_press);
            careIcon.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_round_press);
            careText.setTextColor(getResources().getColor(R.color.fetal_word_primary));
            listenLayout.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_normal);
            listenIcon.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_round_normal);
            listenText.setTextColor(getResources().getColor(R.color.fetal_grey));
        } else if (mode == 1) {
            careLayout.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_normal);
            careIcon.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_round_normal);
            careText.setTextColor(getResources().getColor(R.color.fetal_grey));
            listenLayout.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_press);
            listenIcon.setBackgroundResource(R.drawable.bdk_fetal_measure_mode_shape_round_press);
            listenText.setTextColor(getResources().getColor(R.color.fetal_word_primary));
        }
    }

    /**
     * type 0 sets the care flag and 1 the listen flag; other values are ignored.
     */
    public void setAutoSwitch(int type, boolean autoSwitch) {
        switch (type) {
            case 0:
                careAutoSwitch = autoSwitch;
                break;
            case 1:
                listenAutoSwitch = autoSwitch;
                break;
            default:
                break;
        }
    }

    public boolean isListenMode() {
        return mode == 1;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_care) {
            if (modeListener != null) {
                // The listener runs before applyMode, so during the callback isListenMode still
                // reports the previous mode.
                modeListener.onModeSelected(0);
            }
            if (careAutoSwitch) {
                applyMode(0);
            }
        } else if (view.getId() == R.id.layout_listen) {
            if (modeListener != null) {
                modeListener.onModeSelected(1);
            }
            if (listenAutoSwitch) {
                applyMode(1);
            }
        }
    }

    public void setTxModeClickListener(OnModeSelectListener listener) {
        this.modeListener = listener;
    }
}
