/*
 * Wraps a ShapeDrawable together with a position, scale and paint so callers can move and size a
 * shape. Width, height and resizing read and write the drawable's Shape directly, while posX and
 * posY are only stored here. The drawable must have a Shape, since those methods dereference
 * getShape().
 */
package com.jalvera.lib.common.widget;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * Description: 形状辅助类（通过ShapeDrawable来获取Shape）
 */

public class ShapeHelper {
    private ShapeDrawable drawable; // 形状
    /**
     * Position starts at the origin and scale at 1.0.
     */
    private float posX = 0; // x坐标
    private float posY = 0; // y坐标
    private float scale = 1.0f; // 比例
    private Paint paint;  // 画笔

    public ShapeHelper(ShapeDrawable drawable) {
        this.drawable = drawable;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    // 通过Shape的resize方法重设图形宽高
    public void resize(float w, float h) {
        // Changes the Shape's own size, which is what getWidth() and getHeight() read back.
        // Position is unaffected.
        drawable.getShape().resize(w, h);
    }

    public void setPaint(Paint p) {
        this.paint = p;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }

    // 通过getShape()获取宽
    public float getWidth() {
        return drawable.getShape().getWidth();
    }

    // 通过getShape()获取高
    public float getHeight() {
        return drawable.getShape().getHeight();
    }

}
