/*
 * Bitmap helpers for compressing to bytes and for decoding resources downscaled by powers of two.
 */
package com.jalvera.lib.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 压缩为PNG字节数组（微信分享缩略图）
     *
     * @param needRecycle 转换后是否回收bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycled only after compress has filled output, so the returned bytes stay valid while
        // bmp itself can no longer be drawn.
        if (needRecycle) bmp.recycle();
        return output.toByteArray();
    }

    // 按目标宽高取样解码资源图片，节省内存
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers both requested sizes. For
        // 2000x1500 and 400x300: 2 gives 1000x750, 4 gives 500x375, and 8 would give 250x187, so 4
        // is kept. A zero or negative request keeps 1.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
