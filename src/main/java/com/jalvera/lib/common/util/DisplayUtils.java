/*
 * Unrelated helpers for dp conversion, the soft keyboard, notification ids and cancelling, bitmap
 * reading, camera checks, file rename and delete, and the device id.
 */
package com.jalvera.lib.common.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 显示、键盘、通知、文件等杂项工具
 */
public class DisplayUtils {
    // 通知id与PendingIntent请求码，每次取用加一
    private static final AtomicInteger notificationId = new AtomicInteger(1000);
    /**
     * The counters are atomic, so concurrent callers never get the same value. Request codes start
     * at 1, separate from notification ids starting at 1000.
     */
    private static final AtomicInteger requestCode = new AtomicInteger(1);

    public static int dp2px(Context context, float dp) {
        // Adding 0.5f before truncation rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or no input manager is available.
        if (view != null && imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int generateNotificationId() {
        return notificationId.getAndIncrement();
    }

    public static int getRequestCode() {
        return requestCode.getAndIncrement();
    }

    // 清除本应用的全部通知
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // The stream is closed even when decoding throws; a close error is ignored.
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    // 相机能否打开（权限已授予但被占用或被禁用时为false）
    public static boolean isCameraUsable() {
        try {
            // The camera is released right after opening, so the check does not keep it from other
            // users.
            Camera camera = Camera.open();
            if (camera == null) return false;
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        // renameTo reports failure by returning false rather than throwing.
        return new File(from).renameTo(new File(to));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static String getDeviceId(Context context) {
        // Returns the ANDROID_ID setting as a string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
