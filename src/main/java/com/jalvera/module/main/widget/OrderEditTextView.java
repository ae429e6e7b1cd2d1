/*
 * A quantity stepper: a text view with minus and plus controls, kept between minCount 1 and
 * maxCount (999 unless setMax changes it). Clicks rewrite the text, and a text watcher then
 * updates the icons and clamps out-of-range values. Every change is reported to the registered
 * callback. The editable flag, set through setClickable, gates clicks, icon updates and clamping,
 * but not the callback.
 */
package com.jalvera.module.main.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.module.main.R;

public class OrderEditTextView extends FrameLayout implements View.OnClickListener {


    private View mAdd;
    private View mDelete;
    private TextView tx_modify;
    private ImageView iv_add;
    private ImageView iv_delete;
    private boolean editable = true;
    /**
     * The lower bound is fixed at 1 and cannot be changed through any shown method.
     */
    private final int minCount = 1;
    /**
     * Upper bound. setMax does not re-clamp the current text; clamping happens on the next text
     * change.
     */
    private int maxCount = 999;
    private OnOrderEditCallBack callBack;

    public OrderEditTextView(Context context) {
        super(context);
        init();
    }

    public OrderEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {

        addView(LayoutInflater.from(getContext()).inflate(R.layout.bdk_order_edit_text, null));
        iv_delete = (ImageView) findViewById(R.id.layout_order_minus_iv);
        iv_add = (ImageView) findViewById(R.id.layout_order_plus_iv);

        mAdd = findViewById(R.id.layout_order_add);
        mAdd.setOnClickListener(this);

        mDelete = findViewById(R.id.layout_order_delete);
        mDelete.setOnClickListener(this);

        tx_modify = (TextView) findViewById(R.id.layout_order_tv);
        tx_modify.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty text counts as 1. The minus icon turns grey at 1, the plus icon turns
                // grey exactly at maxCount, and values above maxCount leave the icons for the
                // clamped re-entry to set.
                if (editable) {
                    String num = s.toString();
                    int number = Integer.parseInt(TextUtils.isEmpty(num) ? "1" : num);
                    if (number == 1) {

                        iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_grey);
                        iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
                    } else if (number > 1 && number < maxCount) {
                        iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                        iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
                    } else if (number == maxCount) {

                        iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                        iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_grey);

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editable) {
                    // For example, with maxCount 5, typing 8 resets the text to "5". That
                    // re-enters this watcher, where 5 is in range, so the recursion stops. The
                    // callback can therefore fire twice with 5.
                    int max = Integer.parseInt(TextUtils.isEmpty(tx_modify.getText().toString()) ? "1" : tx_modify.getText().toString());
                    // A maximum below 1 (for example, setMax(0)) is raised to 1 here.
                    if (maxCount - minCount < 0) {
                        maxCount = minCount;
                    }
                    if (max > maxCount) {
                        tx_modify.setText(String.valueOf(maxCount));
                    } else if (max < minCount) {
                        tx_modify.setText(String.valueOf(minCount));
                    }
                }
                // Fires even when not editable. The value comes from getText, which falls back to
                // 1.
                if (callBack != null)
                    callBack.onValueChanged(getText());
            }
        });
    }

    @Override
    public boolean isClickable() {
        // Reports the editable flag, not the View's own clickable state.
        return editable;

    }

    @Override
    public void setClickable(boolean clickable) {
        // Does not call super. It only stores the flag and redraws the icons, and the minus icon
        // is dark only when editable and the value is above 1.
        this.editable = clickable;
        iv_delete.setImageResource(clickable && getText() > minCount ? R.mipmap.bdk_order_edit_text_minus_black : R.mipmap.bdk_order_edit_text_minus_grey);
        if (clickable) {
            iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
        } else {
            iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_grey);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Plus: anything at or above maxCount snaps to maxCount. maxCount - 1 steps up to maxCount
        // and greys plus; lower values step by one. For example, 998 becomes 999 when maxCount is
        // 999.
        if (id == R.id.layout_order_add) {
            if (editable) {
                String max = tx_modify.getText().toString();
                int number = Integer.parseInt(TextUtils.isEmpty(max) ? "1" : max);
                if (number > maxCount - 1) {
                    tx_modify.setText(String.valueOf(maxCount));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_grey);
                } else if (number == maxCount - 1) {
                    number++;
                    tx_modify.setText(String.valueOf(number));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_grey);

                } else if (number < maxCount - 1) {
                    number++;
                    tx_modify.setText(String.valueOf(number));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
                }
            }
        } else if (id == R.id.layout_order_delete) {
            if (editable) {
                String max = tx_modify.getText().toString();
                int number = Integer.parseInt(TextUtils.isEmpty(max) ? "1" : max);
                // Minus mirrors plus: values at or below 1 snap to 1, 2 steps to 1 and greys
                // minus, and larger values step down by one.
                if (number < minCount + 1) {
                    tx_modify.setText(String.valueOf(minCount));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_grey);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
                } else if (number == minCount + 1) {
                    number--;
                    tx_modify.setText(String.valueOf(number));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_grey);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);

                } else if (number > minCount + 1) {
                    number--;
                    tx_modify.setText(String.valueOf(number));
                    iv_delete.setImageResource(R.mipmap.bdk_order_edit_text_minus_black);
                    iv_add.setImageResource(R.mipmap.bdk_order_edit_text_plus_black);
                }
            }
        }
    }


    public void setText(String number) {

        try {
            // Normalises the input, so "007" becomes "7", while empty or non-numeric input becomes
            // "1". No clamping happens here; it comes from the watcher when editable.
            tx_modify.setText(TextUtils.isEmpty(number) ? "1" : String.valueOf(Integer.parseInt(number)));
        } catch (Exception e) {
            tx_modify.setText("1");
        }
    }

    public int getText() {
        int number = 1;
        try {
            // Any parse failure, such as empty text, returns the default 1.
            number = Integer.parseInt(tx_modify.getText().toString());
        } catch (Exception e) {
        }
        return number;
    }

    public void setMax(int max) {
        maxCount = max;
    }

    public void setOnOrderEditCallBack(OnOrderEditCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnOrderEditCallBack {

        void onValueChanged(int newValue);
    }
}
