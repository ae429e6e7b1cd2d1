/*
 * Moves an indicator image along a horizontal scale that covers readings from 85 to 100. The
 * constructor inflates the layout and keeps the indicator, the scale layout and the outer progress
 * layout. setProgress shows the outer layout and moves the indicator by setting its left margin,
 * and hide makes the layout invisible while it keeps its space.
 */
package com.jalvera.module.oxygen.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvera.module.oxygen.R;

/**
 * Custom oxygen progress layout.
 *
 */
public class BDKOxygenProgress extends FrameLayout {

    private ImageView indicator;
    private LinearLayout standardLayout;
    private LinearLayout progressLayout;

    public BDKOxygenProgress(Context context) {
        this(context, null);
    }

    public BDKOxygenProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKOxygenProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.bdk_oxygen_progress, this);
        indicator = (ImageView) findViewById(R.id.oxygen_progress_indicator_iv);
        standardLayout = (LinearLayout) findViewById(R.id.oxygen_progress_standard_ly);
        progressLayout = (LinearLayout) findViewById(R.id.oxygen_progress_ly);
    }

    public void hide() {
        progressLayout.setVisibility(INVISIBLE);
    }

    public void setProgress(double progress) {
        progressLayout.setVisibility(VISIBLE);
        // A negative reading shows the layout but leaves the indicator where it was.
        if (progress < 0) {
            return;
        }
        int min = 85;
        int max = 100;
        // Sizes come from getWidth, which is 0 until the views have been laid out. Example: a
        // 340-pixel scale with 20 pixels of padding on each side gives layoutWidth 300, so each
        // unit from 85 to 100 spans 20 pixels.
        int layoutWidth = standardLayout.getWidth()
                - standardLayout.getPaddingLeft()
                - standardLayout.getPaddingRight();
        int leftMargin;
        // Readings below 85 pin the indicator to the left end of the scale and readings of 100 or
        // more to the right end, each shifted left by a fraction of the indicator's width.
        if (progress < min) {
            leftMargin = (int) (standardLayout.getPaddingLeft()
                    + layoutWidth / (max - min) * (min - min)
                    - indicator.getWidth() / 3);
        } else if (progress >= max) {
            leftMargin = (int) (standardLayout.getPaddingLeft()
                    + (double) layoutWidth / (max - min) * (max - min)
                    - indicator.getWidth() * 3 / 5);
        } else {
            // Example: with the 300-pixel scale above, padding 20 and a 20-pixel indicator,
            // progress 92.5 gives 20 + 20 × 7.5 − 10 = 160.
            leftMargin = (int) (standardLayout.getPaddingLeft()
                    + (double) layoutWidth / (max - min) * (progress - min)
                    - indicator.getWidth() / 2);
        }

        // The new layout params keep the indicator's current size and change only its left margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                indicator.getWidth(), indicator.getHeight());
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        indicator.setLayoutParams(layoutParams);
    }
}
