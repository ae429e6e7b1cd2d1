// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: draws its data sets as lines
// over axes with labels, grid and limit lines, moves and zooms along x as the screens set it (visible range,
// moveViewToX, drag, pinch, double tap) and marks highlighted values.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    // 右侧y轴：各页面都关掉它，不画；数据都依左侧y轴
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * The description is kept but never drawn in this stub, unlike MPAndroidChart, which draws an
     * enabled description's text at the bottom right of the chart.
     */
    private Description description = new Description();
    private boolean drawGridBackground = true, touchEnabled = true, dragEnabled = true, scaleXEnabled = true,
            doubleTapToZoom = true, highlightPerTap = true, highlightPerDrag = true;
    private OnChartValueSelectedListener listener;
    private Highlight[] highlights;
    private float visibleMin, visibleMax = Float.MAX_VALUE, viewLeft = -Float.MAX_VALUE, zoom = 1f, phase = 1f;
    private float left, range;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap always sets the highlight here, even on the value that is already
                // highlighted. MPAndroidChart instead clears the highlight when the same value is
                // tapped again and calls onNothingSelected.
                if (highlightPerTap) highlightAt(e.getX());
                performClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Whenever dragging is on and the range is positive, a drag pans the view here, so
                // highlighting by drag only happens with dragging off. MPAndroidChart pans only
                // when the chart is zoomed in or has a drag offset, and otherwise highlights along
                // the drag.
                if (dragEnabled && range > 0) {
                    viewLeft = left + dx / content.width() * range;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (highlightPerDrag) {
                    highlightAt(e2.getX());
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoom && scaleXEnabled) zoomAt(1.4f, e.getX());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (scaleXEnabled) zoomAt(d.getScaleFactor(), d.getFocusX());
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        highlights = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** 各页面都设为空：没有数据时什么也不画 */
    public void setNoDataText(String text) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Only x zooming is switched here, because this stub never scales y. In MPAndroidChart the
     * same call switches both x and y scaling, and double tap and pinch zoom y as well.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    /** 只沿x缩放，y轴的范围总是完整显示 */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** 两指缩放同样只沿x */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleXRangeMinimum(float min) {
        visibleMin = min;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float max) {
        visibleMax = max;
        invalidate();
    }

    /** 可见范围的左端移到x */
    public void moveViewToX(float x) {
        viewLeft = x;
        invalidate();
    }

    public void animateXY(int durationX, int durationY) {
        // One phase with the longer of the two durations drives the animation. It only reveals
        // entries from left to right and never grows the y values, while MPAndroidChart animates x
        // and y separately, each over its own duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phase = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** 标记这些值，不通知监听；null清除标记 */
    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
        invalidate();
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        LineDataSet set = set(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXValue(x);
        Highlight h = e == null ? null : new Highlight(e.getX(), dataSetIndex, -1);
        highlights = h == null ? null : new Highlight[]{h};
        invalidate();
        if (callListener && listener != null) {
            if (h == null) listener.onNothingSelected();
            else listener.onValueSelected(e, h);
        }
    }

    private void highlightAt(float px) {
        if (data == null || range <= 0) return;
        // A tap or drag always targets data set 0 at the touched x and ignores the touch's y.
        // MPAndroidChart picks the closest entry across all data sets.
        highlightValue(left + (px - content.left) / content.width() * range, 0, true);
    }

    private void zoomAt(float factor, float px) {
        if (range <= 0) return;
        float x = left + (px - content.left) / content.width() * range;
        zoom = Math.max(1f, zoom * factor);
        viewLeft = x - (x - left) / factor;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private LineDataSet set(int index) {
        return data == null ? null : (LineDataSet) data.getDataSetByIndex(index);
    }

    private boolean isEmpty() {
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            if (set(i).values != null && !set(i).values.isEmpty()) return false;
        }
        return true;
    }

    /** x轴和y轴的范围：设定的值，否则取数据的范围（y上下各留10%） */
    private void calculateRanges() {
        float[] x = {Float.MAX_VALUE, -Float.MAX_VALUE}, y = x.clone();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : set(i).values) {
                x[0] = Math.min(x[0], e.getX());
                x[1] = Math.max(x[1], e.getX());
                y[0] = Math.min(y[0], e.getY());
                y[1] = Math.max(y[1], e.getY());
            }
        }
        xAxis.calculate(x[0], x[1]);
        float space = Math.max((y[1] - y[0]) * 0.1f, 1f);
        axisLeft.calculate(y[0] - space, y[1] + space);
        float full = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        range = Math.min(full, Math.max(visibleMin, Math.min(visibleMax, full / zoom)));
        left = Math.max(xAxis.getAxisMinimum(), Math.min(xAxis.getAxisMaximum() - range, viewLeft));
        viewLeft = left;
    }

    private float dp(float v) {
        return v * density;
    }

    private float px(float x) {
        return content.left + (x - left) / range * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        // With no data, or with only empty sets, nothing is drawn at all. MPAndroidChart draws its
        // no-data text when it has no data, and it still draws axes for sets that have no entries.
        if (isEmpty()) return;
        calculateRanges();
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float leftWidth = axisLeft.isEnabled() ? paint.measureText(axisLeft.getFormattedLabel(axisLeft.getAxisMaximum())) + dp(8) : dp(4);
        float rightWidth = dp(4);
        float xText = xAxis.isEnabled() ? dp(xAxis.getTextSize()) + dp(6) : 0;
        float legendWidth = 0, legendHeight = 0;
        if (legend.isEnabled()) {
            paint.setTextSize(dp(legend.getTextSize()));
            for (int i = 0; i < data.getDataSetCount(); i++) {
                legendWidth = Math.max(legendWidth, paint.measureText(set(i).label == null ? "" : set(i).label) + dp(16));
            }
            if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER) rightWidth += legendWidth + dp(legend.getXEntrySpace());
            else legendHeight = dp(legend.getTextSize()) + dp(8);
        }
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(leftWidth, dp(8) + (xBottom ? 0 : xText), getWidth() - rightWidth,
                getHeight() - dp(4) - (xBottom ? xText : 0) - legendHeight);
        if (content.width() <= 0 || content.height() <= 0 || range <= 0) return;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, xBottom);
        drawYAxis(canvas);
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        canvas.save();
        canvas.clipRect(content.left - dp(6), content.top - dp(6), content.right + dp(6), content.bottom + dp(6));
        for (int i = 0; i < data.getDataSetCount(); i++) drawDataSet(canvas, set(i));
        drawHighlights(canvas);
        canvas.restore();
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        if (legend.isEnabled()) drawLegend(canvas, legendWidth);
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color, float width, android.graphics.PathEffect effect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(width));
        paint.setPathEffect(effect);
        Path p = new Path();
        p.moveTo(x0, y0);
        p.lineTo(x1, y1);
        canvas.drawPath(p, paint);
        paint.setPathEffect(null);
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!xAxis.isEnabled()) return;
        int n = xAxis.getLabelCount();
        paint.setTextSize(dp(xAxis.getTextSize()));
        for (int i = 0; i < n; i++) {
            float value = left + range * i / (n - 1), x = px(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                line(canvas, x, content.top, x, content.bottom, xAxis.getGridColor(), 1f, xAxis.getGridDashPathEffect());
            }
            String label = xAxis.getFormattedLabel(value);
            float w = paint.measureText(label);
            float tx = Math.max(0, Math.min(getWidth() - w, x - w / 2));
            float ty = bottom ? content.bottom + dp(4) + dp(xAxis.getTextSize()) : content.top - dp(4);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), tx + w / 2, ty);
            canvas.drawText(label, tx, ty, paint);
            canvas.restore();
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float y = bottom ? content.bottom : content.top;
            line(canvas, content.left, y, content.right, y, xAxis.getAxisLineColor(), xAxis.getAxisLineWidth(), null);
        }
    }

    private void drawYAxis(Canvas canvas) {
        YAxis axis = axisLeft;
        if (!axis.isEnabled()) return;
        int n = axis.getLabelCount();
        paint.setTextSize(dp(axis.getTextSize()));
        float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        for (int i = 0; i < n; i++) {
            float value = min + (max - min) * i / (n - 1), y = py(value);
            if (axis.isDrawGridLinesEnabled()) {
                line(canvas, content.left, y, content.right, y, axis.getGridColor(), 1f, axis.getGridDashPathEffect());
            }
            String label = axis.getFormattedLabel(value);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            canvas.drawText(label, content.left - dp(4) - paint.measureText(label), y + dp(axis.getTextSize()) / 3, paint);
        }
        if (axis.isDrawZeroLineEnabled() && min < 0 && max > 0) {
            line(canvas, content.left, py(0), content.right, py(0), Color.GRAY, 1f, null);
        }
        if (axis.isDrawAxisLineEnabled()) {
            line(canvas, content.left, content.top, content.left, content.bottom, axis.getAxisLineColor(), axis.getAxisLineWidth(), null);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        // Only limit lines of the left y axis are drawn. Limit lines added to the x axis are kept
        // but never shown, while MPAndroidChart draws them as vertical lines.
        for (LimitLine l : axisLeft.getLimitLines()) {
            if (l.getLimit() < axisLeft.getAxisMinimum() || l.getLimit() > axisLeft.getAxisMaximum()) continue;
            float y = py(l.getLimit());
            line(canvas, content.left, y, content.right, y, l.getLineColor(), l.getLineWidth(), l.getDashPathEffect());
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet s) {
        List<Entry> values = s.values;
        int count = (int) Math.ceil(values.size() * phase);
        int from = 0, to = count - 1;
        while (from < to && values.get(from + 1).getX() < left) from++;
        while (to > from && values.get(to - 1).getX() > left + range) to--;
        if (count == 0) return;
        Path path = new Path();
        float px0 = px(values.get(from).getX()), py0 = py(values.get(from).getY());
        path.moveTo(px0, py0);
        for (int i = from + 1; i <= to; i++) {
            float x = px(values.get(i).getX()), y = py(values.get(i).getY());
            if (s.mode == LineDataSet.Mode.CUBIC_BEZIER) {
                float dx = (x - px0) * s.cubicIntensity;
                path.cubicTo(px0 + dx, py0, x - dx, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            if (s.colors.size() > 1) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(s.lineWidth));
                paint.setColor(s.colors.get((i - 1) % s.colors.size()));
                canvas.drawPath(path, paint);
                path.reset();
                path.moveTo(x, y);
            }
            px0 = x;
            py0 = y;
        }
        // A fill is drawn only for a set with a single colour and always reaches down to the
        // content bottom. MPAndroidChart's renderer also fills sets with several colours, and its
        // default fill stops at zero when a set's values cross it.
        if (s.drawFilled && s.colors.size() == 1) {
            Path fill = new Path(path);
            fill.lineTo(px0, content.bottom);
            fill.lineTo(px(values.get(from).getX()), content.bottom);
            fill.close();
            if (s.fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                s.fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                s.fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        if (s.colors.size() == 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(s.lineWidth));
            paint.setColor(s.colors.get(0));
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(s.valueTextSize));
        for (int i = from; i <= to; i++) {
            Entry e = values.get(i);
            float x = px(e.getX()), y = py(e.getY());
            if (s.drawCircles) {
                paint.setColor(s.circleColors.get(i % s.circleColors.size()));
                canvas.drawCircle(x, y, dp(s.circleRadius), paint);
                if (s.drawCircleHole) {
                    paint.setColor(s.circleHoleColor);
                    canvas.drawCircle(x, y, dp(s.circleHoleRadius), paint);
                }
            }
            if (s.drawValues) {
                // Value labels use the left y axis's formatter here. MPAndroidChart formats them
                // with the data set's own value formatter.
                String label = axisLeft.getFormattedLabel(e.getY());
                paint.setColor(s.valueColors.get(i % s.valueColors.size()));
                canvas.drawText(label, x - paint.measureText(label) / 2, y - dp(s.circleRadius + 2), paint);
            }
        }
    }

    private void drawHighlights(Canvas canvas) {
        for (int i = 0; highlights != null && i < highlights.length; i++) {
            LineDataSet s = set(highlights[i].getDataSetIndex());
            if (s == null || !s.highlightEnabled) continue;
            Entry e = s.getEntryForXValue(highlights[i].getX());
            if (e == null || e.getX() < left || e.getX() > left + range) continue;
            float x = px(e.getX());
            line(canvas, x, content.top, x, content.bottom, s.highLightColor, s.highlightLineWidth, null);
            if (s.drawHorizontalHighlight) {
                float y = py(e.getY());
                line(canvas, content.left, y, content.right, y, s.highLightColor, s.highlightLineWidth, null);
            }
        }
    }

    private void drawLegend(Canvas canvas, float legendWidth) {
        float size = dp(legend.getTextSize());
        paint.setTextSize(size);
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
        float x = right ? getWidth() - legendWidth : content.left;
        float y = right ? content.centerY() - data.getDataSetCount() * size : getHeight() - dp(4);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet s = set(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(s.colors.get(0));
            canvas.drawRect(x, y - size * 0.7f, x + dp(10), y - size * 0.3f, paint);
            paint.setColor(legend.getTextColor());
            String label = s.label == null ? "" : s.label;
            canvas.drawText(label, x + dp(14), y, paint);
            if (right) y += size * 2;
            else x += paint.measureText(label) + dp(14) + dp(legend.getXEntrySpace());
        }
    }
}
