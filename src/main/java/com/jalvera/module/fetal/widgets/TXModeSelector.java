/*
 * Two-option selector in which mode 0 highlights the care panel and mode 1 highlights the listen
 * panel. A click on a panel always reports that panel's mode to the ModeSelectListener first. The
 * highlight then moves only if that mode is enabled through setModeEnabled, so a caller can block
 * a switch and still hear the tap. updateMode is where the mode is stored and both panels are
 * recoloured, and the constructor calls it so the view starts in mode 0.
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

public class TXModeSelector extends LinearLayout implements View.OnClickListener {

    private ModeSelectListener modeClickListener;
    /**
     * 0 for care, 1 for listen; isListenMode reads it.
     */
    private int mode = 0;

    private LinearLayout careLayout;
    private LinearLayout listenLayout;
    private ImageView careIcon;
    private ImageView listenIcon;
    private TextView careText;
    private TextView listenText;

    /**
     * Both modes start enabled. A disabled mode still notifies the listener but leaves the
     * highlight where it was.
     */
    private boolean careEnabled = true;
    private boolean listenEnabled = true;

    public TXModeSelector(Context context) {
        this(context, null);
    }

    public TXModeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXModeSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_layout_tx_mode_selector, this, true);

        careLayout = (LinearLayout) findViewById(R.id.layout_care);
        listenLayout = (LinearLayout) findViewById(R.id.layout_listen);
        careIcon = (ImageView) findViewById(R.id.img_care);
        listenIcon = (ImageView) findViewById(R.id.img_listen);
        careText = (TextView) findViewById(R.id.txt_care);
        listenText = (TextView) findViewById(R.id.txt_listen);

        careLayout.setOnClickListener(this);
        listenLayout.setOnClickListener(this);

        updateMode(mode);
    }

    /**
     * Sets both panels every time, so neither keeps a stale highlight. A value other than 0 or 1
     * is stored but changes no view, and isListenMode then returns false.
     */
    private void updateMode(int mode) {
        this.mode = mode;

        if (mode == 0) {
            careLayout.setBackgroundResource(R.drawable.bdk_shape_tx_mode_bg_line_highlight);
            careIcon.setBackgroundResource(R.drawable.bdk_shape_tx_round_highlight);
            careText.setTextColor(getResources().getColor(R.color.tx_mode_select_highlight));

            listenLayout.setBackgroundResource(R.drawable.bdk_shape_tx_mode_bg_line_normal);
            listenIcon.setBackgroundResource(R.drawable.bdk_shape_tx_round_normal);
            listenText.setTextColor(getResources().getColor(R.color.tx_mode_select_normal));
        } else if (mode == 1) {
            careLayout.setBackgroundResource(R.drawable.bdk_shape_tx_mode_bg_line_normal);
            careIcon.setBackgroundResource(R.drawable.bdk_shape_tx_round_normal);
            careText.setTextColor(getResources().getColor(R.color.tx_mode_select_normal));

            listenLayout.setBackgroundResource(R.drawable.bdk_shape_tx_mode_bg_line_highlight);
            listenIcon.setBackgroundResource(R.drawable.bdk_shape_tx_round_highlight);
            listenText.setTextColor(getResources().getColor(R.color.tx_mode_select_highlight));
        }
    }

    /**
     * Only gates later clicks; it does not move the highlight off a mode that is already current.
     * Indices other than 0 and 1 are ignored.
     */
    public void setModeEnabled(int mode, boolean enabled) {
        switch (mode) {
            case 0:
                careEnabled = enabled;
                break;
            case 1:
                listenEnabled = enabled;
                break;
            default:
                break;
        }
    }

    public boolean isListenMode() {
        return mode == 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_care) {
            // The listener is told before the highlight changes, so during the callback
            // isListenMode still reports the old mode.
            if (modeClickListener != null) {
                modeClickListener.onModeSelected(0);
            }

            if (careEnabled) {
                updateMode(0);
            }

        } else if (v.getId() == R.id.layout_listen) {
            if (modeClickListener != null) {
                modeClickListener.onModeSelected(1);
            }

            if (listenEnabled) {
                updateMode(1);
            }
        }
    }

    public interface ModeSelectListener {
        void onModeSelected(int mode);
    }

    public void setTxModeClickListener(ModeSelectListener listener) {
        this.modeClickListener = listener;
    }
}
