/*
 * Static shortcuts that forward to the ToastManager singleton and default to Toast.LENGTH_SHORT.
 * ToastManager.init must have been called first.
 */
package com.jalvera.lib.common.widget;

import android.widget.Toast;

/**
 * Description: 单例Toast工具类
 */

public class ToastUtil {

    /**
     * @param resId 字符串资源ID
     */
    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        // The int is treated as a string resource id. For example, passing 5 does not display the
        // text 5.
        ToastManager.getInstance().showText(resId, duration);
    }

    /**
     * @param charSequence 文本内容
     */
    public static void showToast(String charSequence) {
        showToast(charSequence, Toast.LENGTH_SHORT);
    }

    public static void showToast(String charSequence, int duration) {
        // Null or empty text shows nothing.
        ToastManager.getInstance().showMessage(charSequence, duration);
    }

}
