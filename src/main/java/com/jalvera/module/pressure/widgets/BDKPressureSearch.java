/*
 * Round status control for a measuring device, made of a centre image that shows one picture per
 * state and a scan ring that spins only while searching. The state is an int from the constants at
 * the bottom. It is kept in viewType and changed through setViewType, which also swaps the centre
 * bitmap and starts or stops the rotation. Taps on the centre image reach the
 * OnSearchClickListener only in the WAIT_CONNECT, RESULT_RECEVICE and START_MEASURE states. A new
 * view starts in WAIT_CONNECT.
 */
package com.jalvera.module.pressure.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.module.pressure.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义搜索控件
 *
 */
public class BDKPressureSearch extends RelativeLayout {
    private ImageView centerImage;
    private ImageView scanImage;
    /**
     * Starts as NONE, but the constructor moves it to WAIT_CONNECT before the view is used.
     */
    private int viewType = NONE;
    private OnSearchClickListener listener;
    /**
     * Loaded once in the constructor and reused each time SEARCHING is entered.
     */
    private Animation rotateAnim;

    public BDKPressureSearch(Context context) {
        this(context, null);
    }

    public BDKPressureSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKPressureSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_pressure_search, this, true);

        centerImage = (ImageView) findViewById(R.id.img_center);
        scanImage = (ImageView) findViewById(R.id.img_scan);

        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.bdk_rotate);
        // A linear interpolator keeps the rotation at constant speed instead of easing at the
        // start and end.
        rotateAnim.setInterpolator(new LinearInterpolator());

        centerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, so a tap during IN_MEASURE, SEARCHING or
                // RECEIVING, or with no listener set, is ignored.
                if ((WAIT_CONNECT == viewType || RESULT_RECEVICE == viewType || START_MEASURE == viewType) && null != listener) {
                    listener.onSearchClick();
                }
            }
        });

        setViewType(context, WAIT_CONNECT);
    }

    /**
     * Decodes a raw resource with 2 bytes per pixel, because RGB_565 drops alpha, which halves
     * memory against ARGB_8888. The stream is closed in finally; a failed close is only logged and
     * the bitmap is still returned.
     */
    public static Bitmap decodeBitmap(Context context, int drawRes) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(drawRes);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("SearchViewForXY", "close stream failed", e);
            }
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the state first, then picks the picture, and each call decodes a fresh bitmap for the
     * centre image. Only SEARCHING makes the scan ring visible and rotating. Every other listed
     * state clears the animation and hides the ring, and NONE or an unknown value changes nothing
     * on screen.
     */
    public void setViewType(Context context, int viewType) {
        this.viewType = viewType;
        Log.w("SearchViewForXY", "setState: " + viewType);
        switch (viewType) {
            case WAIT_CONNECT:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_wait_connect));
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
                break;
            case IN_MEASURE:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_measuring));
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
                break;
            case RESULT_RECEVICE:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_receive));
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
                break;
            case START_MEASURE:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_start));
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
                break;
            case SEARCHING:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_backgroud));
                scanImage.startAnimation(rotateAnim);
                scanImage.setVisibility(View.VISIBLE);
                break;
            case RECEIVING:
                centerImage.setImageBitmap(decodeBitmap(context, R.mipmap.bdk_pressure_search_receving));
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * State codes accepted by setViewType and returned by getViewType; NONE is -1 and matches no
     * picture.
     */
    public static final int WAIT_CONNECT = 0;
    public static final int IN_MEASURE = 1;
    public static final int RESULT_RECEVICE = 2;
    public static final int START_MEASURE = 3;
    public static final int SEARCHING = 4;
    public static final int RECEIVING = 5;
    public static final int NONE = -1;

    public interface OnSearchClickListener {
        void onSearchClick();
    }
}
