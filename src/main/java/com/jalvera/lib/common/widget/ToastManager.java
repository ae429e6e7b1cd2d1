/*
 * Keeps one process-wide Toast with a custom layout, centered on screen, and writes each message
 * into that layout's text view. init(context) must run before any show call, because both show
 * methods dereference the toast. If the text view is missing from the layout, nothing is shown.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvera.lib.common.R;

/**
 * Description: Toast管理类
 */

// 静态内部类的单例模式
// 该方式在成员位置上初始化一个静态成员变量。
public class ToastManager {
    private Toast toast;

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance() call, so the instance is
         * created lazily, once, under the JVM's class-initialization guarantees.
         */
        private final static ToastManager INSTANCE = new ToastManager();
    }

    public static ToastManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 显示字符串资源内容
     *
     * @param text     字符串资源ID
     * @param duration 显示时长
     */
    public void showText(int text, int duration) {
        // The int is passed to setText(int), so it must be a string resource id; a plain number is
        // not printed as text.
        View v = toast.getView().findViewById(R.id.tv_toast_clear);
        if (v != null && v instanceof TextView) {
            TextView mTextView = (TextView) v;
            mTextView.setText(text);
            toast.setDuration(duration);
            toast.show();
        }
    }

    /**
     * 完成对toast的初始化，需在显示之前调用
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Calling init again replaces the previous Toast with one built from the new context.
        View toastView = LayoutInflater.from(context).inflate(R.layout.bdk_layout_toast, null);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
    }

    /**
     * 显示文本内容，内容为空时不显示
     *
     * @param message  文本内容
     * @param duration 显示时长
     */
    public void showMessage(CharSequence message, int duration) {
        // TextUtils.isEmpty treats both null and "" as empty, so such messages are silently
        // skipped.
        if (!TextUtils.isEmpty(message)) {
            View v = toast.getView().findViewById(R.id.tv_toast_clear);
            if (v != null && v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(message);
                toast.setDuration(duration);
                toast.show();
            }
        }
    }
}
