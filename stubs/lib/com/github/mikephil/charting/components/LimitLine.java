// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LimitLine: a horizontal line at a
// value of the y axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {
        RIGHT_TOP, RIGHT_BOTTOM
    }

    private final float limit;
    private int lineColor = Color.RED;
    private float lineWidth = 2f;
    private DashPathEffect dash;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        // Lengths that are not positive leave the line solid here. MPAndroidChart always builds
        // the dash effect from the lengths it is given.
        dash = lineLength > 0 && spaceLength > 0 ? new DashPathEffect(new float[]{lineLength, spaceLength}, phase) : null;
    }

    public DashPathEffect getDashPathEffect() {
        return dash;
    }

    /** 这些限制线不带文字 */
    public void setLabelPosition(LimitLabelPosition position) {
    }
}
