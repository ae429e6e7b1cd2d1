/*
 * Builds an iOS-style action sheet that slides up from the bottom of the screen. The Builder
 * collects an optional title and an ordered list of colored options into Params. create() then
 * makes the dialog and adds one TextView per option, with dividers and a background chosen by the
 * option's position and by whether a title exists. Clicking an option dismisses the sheet before
 * running that option's listener, while the fixed cancel row only dismisses. Every dismiss() call
 * then runs the DismissCallback, if one was stored.
 */
package com.jalvera.lib.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: IOS风格底部弹窗大框
 */

public class BottomDialog extends Dialog {
    private static final String TAG = BottomDialog.class.getSimpleName();


    private TextView titleTextView;

    private View titleLine;

    private LinearLayout optionsLayout;

    private DismissCallback dismissCallback;


    /**
     * Private, so instances come only from Builder.create(). The content view must be set before
     * initViews(), because a Dialog's findViewById searches the content that has been set.
     */
    private BottomDialog(Context context) {
        super(context, R.style.ios_bottom_dialog);
        setContentView(R.layout.bdk_dialog_ios_bottom);

        initViews();
    }

    /**
     * Looks up the title, title separator and options container that create() fills in later, and
     * wires the cancel row to dismiss(). It also pins the window to the bottom edge with the
     * sheet's slide animation.
     */
    private void initViews() {
        titleTextView = findViewById(R.id.bottom_dialog_title_tv);
        titleLine = findViewById(R.id.bottom_dialog_title_line);
        optionsLayout = findViewById(R.id.options_ll);
        findViewById(R.id.bottom_dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both a touch outside the sheet and the back key close it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        // MATCH_PARENT width overrides the dialog style's default width so the sheet spans the
        // screen, and WRAP_CONTENT height lets it grow with the number of options.
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }

    private void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * super.dismiss() runs first, so the callback sees an already-dismissing dialog. The callback
     * fires for every route that ends here, including option clicks and the cancel row.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * Accumulates settings in one Params object. Each create() call builds a fresh dialog from
     * whatever Params holds at that moment.
     */
    public static class Builder {
        private Params params;
        private Context context;

        public Builder(Context context) {
            this.params = new Params();
            this.context = context;
        }

        /**
         * titleColor must be a resolved ARGB value, not a color resource id. The title must not be
         * null, because create() calls isEmpty() on it. An empty title hides the title row.
         */
        public Builder setTitle(String title, @ColorInt int titleColor) {
            params.title = title;
            params.titleColor = titleColor;
            return this;
        }


        /**
         * Options are shown in the order they are added, and duplicates are kept. A null listener
         * makes that option only close the sheet.
         */
        public Builder addOption(String optionText, @ColorInt int optionColor, OptionClickListener optionClickListener) {
            params.options.add(new OptionItem(optionText, optionColor, optionClickListener));
            return this;
        }


        public BottomDialog create() {

            final BottomDialog dialog = new BottomDialog(context);

            // One LayoutParams instance is shared by every divider. It is one pixel high, not one
            // dp.
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);


            // An empty title hides both the title text and its separator line. It also changes
            // which background the first option receives below.
            if (params.title.isEmpty()) {
                dialog.titleTextView.setVisibility(View.GONE);
                dialog.titleLine.setVisibility(View.GONE);
            } else {
                dialog.titleTextView.setText(params.title);
                dialog.titleTextView.setTextColor(params.titleColor);
                // The int sizes from Params go through TextView.setTextSize(float), which treats
                // them as sp: 15 for the title and 17 for options.
                dialog.titleTextView.setTextSize(params.titleSize);
                dialog.titleTextView.setVisibility(View.VISIBLE);
                dialog.titleLine.setVisibility(View.VISIBLE);
            }

            // With no options, the options container is hidden, leaving only the title (if any)
            // and the cancel row.
            if (params.options.size() == 0) {
                dialog.optionsLayout.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < params.options.size(); i++) {

                    // 在匿名内部类中使用，需声明为final
                    final OptionItem option = params.options.get(i);

                    TextView optionView = new TextView(context);
                    int padding = DisplayUtils.dp2px(context, 10);
                    optionView.setPadding(padding, padding, padding, padding);
                    optionView.setText(option.getText());
                    optionView.setTextSize(params.optionSize);
                    optionView.setGravity(Gravity.CENTER);
                    optionView.setTextColor(option.getColor());
                    optionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses before calling the option's listener, so the sheet is
                            // already closing when the listener runs.
                            dialog.dismiss();

                            if (option.getListener() != null) {
                                option.getListener().onClick();
                            }
                        }
                    });

                    // 4. 添加到布局中
                    dialog.optionsLayout.addView(optionView);

                    // 5. 添加分割线
                    if (i != params.options.size() - 1) {
                        // A divider follows every option except the last. With three options,
                        // dividers go after index 0 and index 1.
                        View dividerView = new View(context);
                        dividerView.setBackgroundResource(R.color.lib_transparent);
                        dialog.optionsLayout.addView(dividerView, dividerParams);
                    }

                    // 6. 设置背景
                    if (params.options.size() == 1) {
                        if (params.title.isEmpty()) {
                            optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option13);
                        } else {
                            optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option3);
                        }
                    } else {
                        if (i == 0) {
                            if (params.title.isEmpty()) {
                                optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option1);
                            } else {
                                optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option2);
                            }
                        } else if (i < params.options.size() - 1) {
                            optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option2);
                        } else {
                            optionView.setBackgroundResource(R.drawable.bdk_dialog_ios_bottom_option3);
                        }
                    }
                }
            }
            // A null callback means dismiss() does nothing beyond closing.
            dialog.setDismissCallback(params.callback);
            return dialog;
        }
    }

    /**
     * Defaults: no title, black title color, and text sizes in sp.
     */
    private static class Params {
        String title = "";
        @ColorInt int titleColor = Color.BLACK;
        boolean cancelOnTouch = true;
        DismissCallback callback;
        int titleSize = 15;
        int optionSize = 17;
        // 这里使用集合来处理选项
        List<OptionItem> options = new ArrayList<>();
    }

    /**
     * Immutable text, color and listener for one option row. It is read once in create() and again
     * inside that row's click handler.
     */
    private static class OptionItem {
        private String text;
        private int color;
        private BottomDialog.OptionClickListener listener;

        public OptionItem() {
        }

        OptionItem(String text, int color, BottomDialog.OptionClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        public String getText() {
            return text;
        }

        public int getColor() {
            return color;
        }

        OptionClickListener getListener() {
            return listener;
        }
    }

    /**
     * Notified after the sheet has been dismissed.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Invoked after the sheet has started dismissing.
     */
    public interface OptionClickListener {
        void onClick();
    }

}
