/*
 * Shows one of two centre images: a tappable first image, and a second image loaded by Glide from
 * a drawable resource. setState picks which one is visible and records the state in viewType. Taps
 * on the first image reach OnSearchClickListener only while viewType is 0.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.fetal.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class BDKFetalSearch extends RelativeLayout {

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    private OnSearchClickListener searchListener;

    private ImageView centerImageOne;
    private ImageView centerImageTwo;

    /**
     * 0 until setState is called; only 0 lets taps through to the listener.
     */
    private int viewType;

    public BDKFetalSearch(Context context) {
        this(context, null);
    }

    public BDKFetalSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bdk_fetal_search, this, true);
        centerImageOne = (ImageView) findViewById(R.id.img_center_1);
        centerImageTwo = (ImageView) findViewById(R.id.img_center_2);
        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The resource id is passed boxed as Integer, center-cropped at high priority. It loads
        // once, at construction; later visibility changes do not reload it.
        Glide.with(context).load(Integer.valueOf(R.drawable.bdk_fetal_searching)).apply(options)
                .into(centerImageTwo);

        centerImageOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks viewType rather than visibility, so taps are ignored in any state other
                // than 0.
                if (viewType == 0) {
                    if (searchListener != null) {
                        searchListener.onSearchClick();
                    }
                }
            }
        });
    }

    public int getViewType() {
        return viewType;
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.searchListener = listener;
    }

    public void setState(Context context, int fuc) {
        // A null context returns before anything changes, viewType included.
        if (context == null) {
            return;
        }
        viewType = fuc;
        LogUtils.printLog("SearchViewForTX", "setState: " + fuc);
        // Only 0 and 1 change visibility. Other values are stored in viewType and logged but leave
        // both images as they were.
        switch (fuc) {
            case 0: {

                centerImageOne.setVisibility(View.VISIBLE);
                centerImageTwo.setVisibility(View.GONE);
                break;
            }
            case 1: {

                centerImageOne.setVisibility(View.GONE);
                centerImageTwo.setVisibility(View.VISIBLE);
                break;
            }

        }
    }
}
