/*
 * Inflates a ruler image and a flag marker. setBeforeStyle or setAfterStyle picks the ruler
 * picture, setProgress shows the ruler and places the flag along it on a 0 to 10 scale, and
 * hideIndicators hides both.
 */
package com.jalvera.module.sugar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.module.sugar.R;

public class BDKSugarProgress extends FrameLayout {

    private ImageView ruler;
    private ImageView flag;

    public BDKSugarProgress(Context context) {
        this(context, null);
    }

    public BDKSugarProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKSugarProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bdk_sugar_progress, this);

        ruler = findViewById(R.id.img_ruler);
        flag = findViewById(R.id.img_flag);
    }

    public void setBeforeStyle() {
        ruler.setImageResource(R.mipmap.bdk_sugar_progress_before);
    }

    public void setAfterStyle() {
        ruler.setImageResource(R.mipmap.bdk_sugar_progress_after);
    }

    public void hideIndicators() {
        ruler.setVisibility(INVISIBLE);
        flag.setVisibility(INVISIBLE);
    }

    /**
     * Values at or below 0 hide the flag, and values above 10 are clamped to 10. The ruler must
     * already be measured: before layout its measured width is 0, and the flag lands at -13.
     */
    public void setProgress(double progress) {
        ruler.setVisibility(VISIBLE);

        if (progress <= 0) {
            flag.setVisibility(INVISIBLE);
        } else {
            if (progress > 10) {
                progress = 10;
            }
            // Each unit is a tenth of the ruler width. With a 300 px ruler and progress 4.5, diff
            // is 30 and margin is 135 - 13 = 122. The 13 is half the 26 px flag, so the flag's
            // centre sits on the point.
            double diff = ruler.getMeasuredWidth() / 10.0;
            int margin = (int) (diff * progress) - 13;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    26, 26);
            // The top margin is two fifths of this view's height, with the integer division done
            // first: a height of 100 gives 40, but 12 gives 2 * 2 = 4.
            params.setMargins(margin, getHeight() / 5 * 2, 0, 0);
            flag.setLayoutParams(params);
            flag.setVisibility(VISIBLE);
        }
    }

}
