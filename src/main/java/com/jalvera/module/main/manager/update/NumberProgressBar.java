/*
 * Draws a horizontal bar with the percentage text placed at the boundary between the filled and
 * remaining parts. setMax and setProgress only store a value and invalidate; onDraw derives the
 * label, its width and the split point from them each time. The measured height is the paint's
 * font spacing plus vertical padding, while the width is taken as given.
 */
package com.jalvera.module.main.manager.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的横向进度条：已完成部分 | 百分比 | 未完成部分
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp converted to pixels. onDraw also uses this text size for the bar thickness, a
        // quarter of it.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division, e.g. progress 37 of max 200 gives 3700 / 200 = 18%. max must be
        // non-zero.
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        // The track excludes the label width so the text fits between the two segments. For
        // example, a 300px view with no padding, a 30px label and progress 50/100 puts the split
        // at 135.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float reachedEnd = getPaddingLeft() + width * progress / max;
        float centerY = getHeight() / 2f;
        float barHeight = paint.getTextSize() / 4;

        paint.setColor(Color.rgb(0x3F, 0x8E, 0xF5));
        canvas.drawRect(getPaddingLeft(), centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, paint);
        // The text starts at the split point. Subtracting half of descent plus ascent centres the
        // glyphs vertically on centerY.
        canvas.drawText(text, reachedEnd, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        // The grey remaining segment starts after the label and runs to the right padding.
        canvas.drawRect(reachedEnd + textWidth, centerY - barHeight / 2, getWidth() - getPaddingRight(), centerY + barHeight / 2, paint);
    }
}
