// Stand-in for PhotoView (com.bm.library.PhotoView): an ImageView that, once enabled, zooms by pinch or
// double tap and pans by drag; a single tap clicks it.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix(), zoom = new Matrix();
    private boolean enabled;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale() > 1.01f) zoom.reset();
                else zoom.postScale(2f, 2f, e.getX(), e.getY());
                apply();
                return true;
            }
        });
    }

    /** 打开缩放与拖动 */
    public void enable() {
        enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale() > 1.01f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    private float scale() {
        float[] v = new float[9];
        zoom.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float s = scale();
        factor = Math.max(1f / s, Math.min(MAX_SCALE / s, factor));
        zoom.postScale(factor, factor, x, y);
        apply();
    }

    /** 图片居中完整显示 */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom.reset();
        apply();
    }

    /** 放大后图片不离开视图 */
    private void apply() {
        Drawable d = getDrawable();
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            zoom.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        setImageMatrix(m);
    }
}
