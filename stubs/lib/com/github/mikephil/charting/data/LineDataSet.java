// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet: the entries of one line and
// how the line, its points, values, fill and highlight are drawn (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    // 以下字段由LineChart绘制时读取
    public List<Entry> values;
    public final String label;
    public List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(64, 160, 220)));
    public List<Integer> circleColors = new ArrayList<>(Collections.singletonList(Color.rgb(64, 160, 220)));
    public List<Integer> valueColors = new ArrayList<>(Collections.singletonList(Color.BLACK));
    public int circleHoleColor = Color.WHITE, fillColor = Color.rgb(64, 160, 220), highLightColor = Color.GRAY;
    /**
     * These defaults differ from MPAndroidChart, whose circle radius is 8 and line width 2.5.
     */
    public float lineWidth = 1f, circleRadius = 4f, circleHoleRadius = 2f, valueTextSize = 9f, highlightLineWidth = 0.5f, cubicIntensity = 0.2f;
    public boolean drawCircles = true, drawCircleHole = true, drawValues = true, drawFilled, highlightEnabled = true, drawHorizontalHighlight = true;
    public Drawable fillDrawable;
    public Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setCircleColor(int color) {
        circleColors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setCircleColors(List<Integer> colors) {
        circleColors = colors;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setCircleRadius(float radiusDp) {
        // Any radius is kept here; MPAndroidChart ignores radii below 1 and logs an error.
        circleRadius = radiusDp;
    }

    public void setCircleHoleRadius(float radiusDp) {
        // Any hole radius is kept here; MPAndroidChart ignores values below 0.5.
        circleHoleRadius = radiusDp;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setLineWidth(float widthDp) {
        // No clamp here; MPAndroidChart limits the width to the range 0 to 10.
        lineWidth = widthDp;
    }

    /** 图例的色块就是线，宽度同线宽 */
    public void setFormLineWidth(float widthDp) {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }

    public void setValueTextColor(int color) {
        valueColors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setValueTextColors(List<Integer> colors) {
        valueColors = colors;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighlightLineWidth(float widthDp) {
        highlightLineWidth = widthDp;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCubicIntensity(float intensity) {
        // Stored as given; MPAndroidChart clamps the intensity to between 0.05 and 1.
        cubicIntensity = intensity;
    }

    /** 数据都依左侧y轴 */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    /** 与x最近的点，没有点时为null */
    public Entry getEntryForXValue(float x) {
        Entry best = null;
        for (Entry e : values) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) best = e;
        }
        return best;
    }
}
