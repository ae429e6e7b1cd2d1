/*
 * Displays measuring-device status as a clickable centre image over a scan image that spins while
 * measuring. The constructor inflates the layout, loads a linear rotate animation and starts in
 * TYPE_WAITING_CONNECT. setViewType swaps the centre bitmap and starts or stops the spin for each
 * of the six TYPE_ codes. Clicks on the centre image reach the registered SearchClickListener only
 * in types 0, 2 and 3 (TYPE_WAITING_CONNECT, TYPE_MEASURING_COMING, TYPE_MEASURING_COMPLETE).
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

//搜索控件
public class SearchViewForXY extends RelativeLayout {
    private ImageView centerImage;
    private ImageView scanImage;
    private SearchClickListener searchClickListener;
    private Animation rotateAnimation;
    /**
     * Holds -1 until the constructor calls setViewType(context, 0); after that it holds the last
     * type passed in, including values outside the TYPE_ constants.
     */
    private int viewType = -1;

    public interface SearchClickListener{
        void onSearchClick();
    }
    public SearchViewForXY(Context context) {
        // The shorter constructors chain to the three-argument one, so inflation and the initial
        // state are always set up there.
        this(context, null);
    }

    public SearchViewForXY(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchViewForXY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_layout_bp_search_view, this, true);


        centerImage= (ImageView) findViewById(R.id.img_center);
        scanImage= (ImageView) findViewById(R.id.img_scan);

        //旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.bdk_rotate);
        // Overrides any interpolator from the animation resource so the scan image turns at
        // constant speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());

        centerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored in types 1, 4 and 5, and whenever no listener has been set.
                if ((viewType == 0 || viewType==2 || viewType==3) && searchClickListener != null) {
                    searchClickListener.onSearchClick();
                }
            }
        });
        // Starting in TYPE_WAITING_CONNECT also makes the click handler active straight away.
        setViewType(context,0);
    }

    /**
     * Decodes a resource stream as RGB_565, which uses 2 bytes per pixel with no alpha instead of
     * ARGB_8888's 4, so each image takes half the memory. The stream is closed in finally, and a
     * failed close is only logged. Like BitmapFactory.decodeStream, this returns null when the
     * data cannot be decoded.
     */
    public static Bitmap decodeBitmap( Context mContext,int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable  = true;
        options.inInputShareable = true;
        InputStream stream = mContext.getResources().openRawResource(id);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream,null,options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w("SearchViewForXY", "close stream failed", e);
            }
        }
        return bitmap;
    }


    public int getViewType() {
        return viewType;
    }

    public void setOnSearchClickListener(SearchClickListener listener) {
       this.searchClickListener=listener;

    }

    public static final int TYPE_WAITING_CONNECT  = 0;
    public static final int TYPE_ALLOW_MEASURING = 1;
    public static final int TYPE_MEASURING_COMING = 2;
    public static final int TYPE_MEASURING_COMPLETE = 3;
    public static final int TYPE_MEASURING_ING = 4;

    public static final int TYPE_MEASURING_RECEIVING = 5;

    public void setViewType(Context context, int type) {

        // The type is stored before the switch, so an unknown value is still remembered even
        // though it changes no image.
        this.viewType = type;
        Log.w("SearchViewForXY", "setState: " +type);
        // Each listed state hides the scan image and clears its spin, except TYPE_MEASURING_ING,
        // which shows it and starts rotating. Every call decodes a fresh bitmap, even when the
        // type is unchanged.
        switch (type) {
            //等待连接
            case TYPE_WAITING_CONNECT:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_wait_connect));
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;

            //准备测量
            case TYPE_ALLOW_MEASURING:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_measuring));
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;
            //测量数据获取完成
            case TYPE_MEASURING_COMING:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_receive));
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;
            //测量完成
            case TYPE_MEASURING_COMPLETE:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_measure_start));
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;
            //启动测量
            case TYPE_MEASURING_ING:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_backgroud));
                scanImage.startAnimation(rotateAnimation);
                scanImage.setVisibility(VISIBLE);
                break;
            case TYPE_MEASURING_RECEIVING:
                centerImage.setImageBitmap(decodeBitmap(context,R.mipmap.bdk_bp_search_receving));
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;
        }
    }


}
