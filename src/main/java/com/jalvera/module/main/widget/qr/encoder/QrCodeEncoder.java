/*
 * Renders text as a QR code bitmap. ZXing encodes the content into a bit matrix of the requested
 * size, then each set module becomes a black pixel and each clear one a white pixel in an
 * ARGB_8888 bitmap.
 */
package com.jalvera.module.main.widget.qr.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public class QrCodeEncoder {

    /**
     * 生成二维码图片
     * @param content 内容
     * @param width 宽
     * @param height 高
     * @param logo 中间的图标（调用方都传null，不绘制）
     * @return 二维码，失败返回null
     */
    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            return null;
        }
        // Pixels are stored row by row, so (x, y) sits at y × width + x. For width 200, point (3,
        // 2) is index 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
