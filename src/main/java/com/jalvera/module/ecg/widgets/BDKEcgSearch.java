/*
 * A RelativeLayout that inflates a search layout and switches three image views between an idle, a
 * scanning and a receiving look. The status field drives everything: setStatus changes visibility,
 * the background bitmap and the scan animation. A click on the background reaches the listener
 * only in INIT, and detaching stops the animation while scanning. Glide loads the receiving image
 * once, at construction.
 */
package com.jalvera.module.ecg.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.ecg.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** ECG场景下的搜索动画. */
public class BDKEcgSearch extends RelativeLayout {

    /** 状态. */
    public enum Status {
        INIT, // 初始化
        SCANNING, // 扫描寻找设备中
        RECEIVING // 接收数据中
    }

    /** 搜索点击监听器. */
    private OnSearchClickListener searchClickListener;

    /** 状态. */
    private Status status;

    /** 背景的ImageView. */
    private ImageView backgroundImage;

    /** 扫描区块的ImageView. */
    private ImageView scanImage;

    /** 显示接收数据中的ImageView. */
    private ImageView receivingImage;

    /** 扫描动画. */
    private Animation scanAnimation;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public BDKEcgSearch(Context context) {
        this(context, null);
    }

    /**
     * 构造函数.
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public BDKEcgSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数.
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 样式
     */
    public BDKEcgSearch(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        // Status starts as INIT without running the INIT branch of setStatus, so the first look
        // comes from the inflated layout and an early setStatus(INIT) returns at once.
        status = Status.INIT;
        // Attaching the inflated children to this view is what lets the findViewById calls below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.bdk_ecg_search, this, true);
        backgroundImage = (ImageView) findViewById(R.id.img_center_1);
        receivingImage = (ImageView) findViewById(R.id.img_center_2);
        // The receiving drawable is centre-cropped at high priority with automatic disk caching.
        // It loads only here, and RECEIVING just makes it visible.
        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context).load(R.drawable.bdk_ecg_search_receiving).apply(options)
                .into(receivingImage);
        scanImage = (ImageView) findViewById(R.id.img_scan);
        scanAnimation = AnimationUtils.loadAnimation(context, R.anim.bdk_rotate);
        // A linear interpolator keeps the scan animation at a steady rate instead of the default
        // easing.
        scanAnimation.setInterpolator(new LinearInterpolator());
        backgroundImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks in SCANNING or RECEIVING, or with no listener set, are ignored.
                if (status == Status.INIT && searchClickListener != null) {
                    searchClickListener.onSearchClick();
                }
            }
        });
    }

    /** 获取当前View的类型. */
    public Status getViewType() {
        return status;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only SCANNING leaves an animation running, so this stops it when the view leaves the
        // window.
        if (status == Status.SCANNING) {
            scanImage.clearAnimation();
        }
    }

    /**
     * 设置点击监听器.
     *
     * @param searchClickListener 搜索点击监听器
     */
    public void setOnSearchClickListener(
            OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * 设置状态.
     *
     * @param context 上下文
     * @param state   状态
     */
    public void setStatus(Context context, Status state) {
        // A null context leaves the status unchanged, since INIT and SCANNING need it to read
        // their bitmaps.
        if (context == null) {
            return;
        }
        LogUtils.info("SearchViewForXD", "setStatus: " + state);
        // Repeating the current status does nothing, so asking for SCANNING twice does not restart
        // the animation.
        if (status == state) {
            return;
        }
        // The new status is stored before the views change, and the click and detach checks read
        // it later.
        status = state;
        switch (state) {
            case INIT:
                backgroundImage.setVisibility(VISIBLE);
                Bitmap bitmap = DisplayUtils.readBitmap(context,
                        R.mipmap.bdk_ecg_search_receive);
                backgroundImage.setImageBitmap(bitmap);
                receivingImage.setVisibility(GONE);
                scanImage.clearAnimation();
                scanImage.setVisibility(GONE);
                break;
            case SCANNING:
                backgroundImage.setVisibility(View.VISIBLE);
                Bitmap bitmap2 = DisplayUtils.readBitmap(context,
                        R.mipmap.bdk_ecg_search_backgroud);
                backgroundImage.setImageBitmap(bitmap2);
                receivingImage.setVisibility(GONE);
                scanImage.startAnimation(scanAnimation);
                scanImage.setVisibility(View.VISIBLE);
                break;
            case RECEIVING:
                // RECEIVING hides the background and scan views, shows the Glide-loaded image and
                // stops any scan animation.
                backgroundImage.setVisibility(View.GONE);
                receivingImage.setVisibility(View.VISIBLE);
                scanImage.clearAnimation();
                scanImage.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * Implemented by the host to react when the background is tapped while idle.
     */
    public interface OnSearchClickListener {
        void onSearchClick();
    }

}
