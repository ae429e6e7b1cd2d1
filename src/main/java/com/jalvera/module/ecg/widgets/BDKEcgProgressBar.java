/*
 * A ProgressBar subclass whose three constructors each pass their arguments to ProgressBar and
 * then run initPaint. Drawing and progress updates go straight to ProgressBar, and a helper turns
 * a progress value into a whole-number percent string kept in progressText.
 */
package com.jalvera.module.ecg.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** ECG场景下进度条. */
public class BDKEcgProgressBar extends ProgressBar {

    /** 进度文本. */
    private String progressText;

    /**
     * 构造函数.
     *
     * @param context 上下文
     */
    public BDKEcgProgressBar(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 构造函数.
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public BDKEcgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 构造函数.
     *
     * @param context  上下文
     * @param attrs    属性集
     * @param defStyle 样式
     */
    public BDKEcgProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /** 初始化画笔. */
    private void initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 消除锯齿
        paint.setColor(Color.WHITE);
    }

    /**
     * 设置文本进度.
     *
     * @param progress 进度
     */
    private void setTextProgress(final int progress) {
        // Divides in float so integer division does not round down to zero, then truncates. For
        // example, progress 37 with max 200 gives 0.185 * 100 = 18.5, stored as "18%". With max 0,
        // progress 0 gives NaN, which the int cast turns into 0.
        progressText = String.valueOf((int) (progress * 1.0f / getMax() * 100))
                + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

}
