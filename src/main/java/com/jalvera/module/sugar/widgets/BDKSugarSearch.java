/*
 * Shows a numbered state as the picture in its centre image. setState stores the number and swaps
 * the image, and a tap on the image reaches the registered listener only while the state is 0. The
 * state starts at -1, so taps do nothing until setState has been called with 0. getViewType reads
 * the stored state back.
 */
package com.jalvera.module.sugar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.module.sugar.R;

public class BDKSugarSearch extends RelativeLayout {

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    private OnSearchClickListener listener;

    private ImageView centerImage;

    /**
     * Stays -1 until the first setState with a non-null context. Any int can be stored, including
     * values with no image of their own.
     */
    private int state = -1;

    public BDKSugarSearch(Context context) {
        this(context, null);
    }

    public BDKSugarSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKSugarSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_sugar_search, this, true);

        centerImage = findViewById(R.id.img_center);
        centerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State and listener are both checked at tap time, so either can be set in any
                // order. A null listener means the tap is ignored.
                if (state == 0 && listener != null) {
                    listener.onSearchClick();
                }
            }
        });
    }

    public int getViewType() {
        return state;
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null context skips the whole call and leaves state and image unchanged. Otherwise the
     * context is not used.
     */
    public void setState(Context context, int type) {
        if (context != null) {
            this.state = type;
            Log.w("SearchViewForXT", "setState: " + type);
            // Values 0 to 9 each choose their own image. Any other value shows the state-0 image
            // while state keeps that value, so a value such as 12 looks the same as 0 yet taps are
            // still ignored.
            switch (type) {
                case 0:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_start);
                    break;
                case 1:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_scanning);
                    break;
                case 2:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_standby);
                    break;
                case 3:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_measuring);
                    break;
                case 4:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_complete);
                    break;
                case 5:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_edit);
                    break;
                case 6:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_process_error);
                    break;
                case 7:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_pager_error);
                    break;
                case 8:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_system_error);
                    break;
                case 9:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_temp_error);
                    break;
                default:
                    centerImage.setImageResource(R.mipmap.bdk_sugar_search_start);
                    break;
            }
        }
    }
}
