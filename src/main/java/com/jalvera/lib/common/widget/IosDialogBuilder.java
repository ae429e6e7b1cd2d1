/*
 * Drives a centered iOS-style alert Dialog whose title, message and up to two buttons are set
 * through chained calls. build() must run first, because it inflates the views and creates the
 * Dialog that every setter writes into. Setters record text and listeners and raise has-flags.
 * show() runs updateButtons(), which turns the flags into final visibility, default texts, button
 * backgrounds and the divider, and then shows the dialog. Button clicks run the caller's listener
 * and then dismiss, and every dismissal is forwarded to the optional DismissCallback.
 */
package com.jalvera.lib.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.R;

/**
 * Description: Ios风格Dialog
 */
public class IosDialogBuilder {
    private Context context;
    private Dialog dialog;
    /**
     * Set only when the window service is available, and read in build() to size the dialog.
     */
    private Display display;

    private TextView titleTextView;
    private TextView messageTextView;
    private Button negativeButton;
    private Button positiveButton;
    private ImageView lineView;

    private DismissCallback dismissCallback;

    /**
     * These flags are read only by updateButtons() when show() runs, so their values at show time
     * decide the layout.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * No views exist yet; until build() is called, every setter would hit null fields.
     */
    public IosDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
    }

    /**
     * Button cases: with both buttons, each gets a left or right background and the divider line
     * shows. With exactly one button, that button gets the single background. With neither, a
     * positive button with default text, single background and a dismiss-only listener is shown.
     */
    private void updateButtons() {
        // 3. 根据设置情况显示或隐藏各控件
        titleTextView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        messageTextView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        lineView.setVisibility(View.GONE);

        // 4. 反向按钮的显示状态
        if (hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // 5. 如果既无标题也无内容，默认显示"提示"标题
        if (!hasTitle && !hasMessage) {
            // With neither a title nor a message, a default title is shown, so the dialog never
            // appears empty.
            titleTextView.setText("提示");
            titleTextView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
        }

        // 6. 如果positiveButton和negativeButton都没有设置，默认显示"确定"按钮
        if (!hasPositive && !hasNegative) {
            // This also overwrites the text and listener left by an earlier setPositiveButton
            // followed by disablePositive(). That call sequence ends up with a dismiss-only
            // default button.
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bdk_selector_dialog_ios_single);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // 7. 底部按钮和中间间隔线的背景样式控制
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bdk_selector_dialog_ios_right);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.bdk_selector_dialog_ios_left);
            lineView.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.bdk_selector_dialog_ios_single);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.bdk_selector_dialog_ios_single);
        }
    }

    public IosDialogBuilder build() {
        /**
         * 1. 获取dialog布局
         * 2. 获取dialog内部的控件视图。
         */
        View view = LayoutInflater.from(context).inflate(R.layout.bdk_dialog_ios, null);

        // 获取自定义Dialog布局中的控件
        LinearLayout lLayoutBg = view.findViewById(R.id.lLayout_bg);

        titleTextView = view.findViewById(R.id.txt_title);
        titleTextView.setVisibility(View.GONE);

        messageTextView = view.findViewById(R.id.txt_msg);
        messageTextView.setVisibility(View.GONE);

        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        lineView = view.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // Reads dismissCallback when the dialog is dismissed, so setDismissCallback may be called
        // before or after build().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        // 设置Dialog宽度为屏幕宽度70%
        lLayoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Keeps the styled text as given. Unlike the String overload, no placeholder is substituted.
     */
    public IosDialogBuilder setMessage(Spanned spanned) {
        hasMessage = true;
        messageTextView.setText(spanned);
        return this;
    }

    public IosDialogBuilder setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    // 设置标题
    public IosDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty title is replaced by a placeholder title rather than hidden. Only disabling it
        // through the flags hides it.
        if ("".equals(title)) {
            titleTextView.setText("标题");
        } else {
            titleTextView.setText(title);
        }
        return this;
    }

    // 设置正向按钮
    public IosDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }

        // Replaces any earlier listener. The caller's listener runs first, then the dialog is
        // dismissed; a null listener just closes the dialog.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return this;
    }

    // 设置是否可取消
    public IosDialogBuilder setCancelable(boolean cancelable) {
        // Requires build() first, since the Dialog is created there.
        dialog.setCancelable(cancelable);
        return this;
    }

    // 关闭正向按钮
    public IosDialogBuilder disablePositive() {
        // Clears only the flag. The text and listener stay but are ignored at show(), and if both
        // buttons end up disabled the default button is used.
        hasPositive = false;
        return this;
    }

    // 设置消息
    public IosDialogBuilder setMessage(String msg) {
        // Same empty-string rule as setTitle: empty text shows a placeholder message instead of
        // hiding it.
        hasMessage = true;
        if ("".equals(msg)) {
            messageTextView.setText("内容");
        } else {
            messageTextView.setText(msg);
        }
        return this;
    }

    // 设置反向按钮
    public IosDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        // Empty text falls back to a default caption. The click order and null handling match
        // setPositiveButton.
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    // 关闭反向按钮
    public IosDialogBuilder disableNegative() {
        hasNegative = false;
        return this;
    }

    // 显示Dialog
    public void show() {
        // updateButtons() must run before dialog.show() for the flags to take effect. Calling
        // show() again re-applies the current flags.
        updateButtons();
        dialog.show();
    }

    public void dismiss() {
        // Also triggers the DismissCallback through the dismiss listener set in build().
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
