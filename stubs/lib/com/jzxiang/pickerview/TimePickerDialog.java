// Stand-in for the time picker com.jzxiang.pickerview.TimePickerDialog: a dialog of number wheels
// (year/month/day or hour/minute) that hands the picked time in milliseconds to its listener.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private String cancel, sure, title, yearText = "", monthText = "", dayText = "", hourText = "", minuteText = "";
    private Type type = Type.YEAR_MONTH_DAY;
    private boolean cyclic = true;
    private long min = Long.MIN_VALUE, max = Long.MAX_VALUE, current = System.currentTimeMillis();
    private int themeColor, normalColor, selectorColor, textSize;
    private OnDateSetListener callBack;
    private NumberPicker first, second, third;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setGravity(Gravity.CENTER);
        c.setTimeInMillis(current);
        if (type == Type.HOURS_MINS) {
            first = wheel(wheels, 0, 23, c.get(Calendar.HOUR_OF_DAY), hourText);
            second = wheel(wheels, 0, 59, c.get(Calendar.MINUTE), minuteText);
        } else {
            Calendar lo = Calendar.getInstance(), hi = Calendar.getInstance();
            lo.setTimeInMillis(min == Long.MIN_VALUE ? 0 : min);
            hi.setTimeInMillis(max == Long.MAX_VALUE ? current + 100L * 365 * 24 * 3600 * 1000 : max);
            first = wheel(wheels, lo.get(Calendar.YEAR), hi.get(Calendar.YEAR), c.get(Calendar.YEAR), yearText);
            second = wheel(wheels, 1, 12, c.get(Calendar.MONTH) + 1, monthText);
            third = wheel(wheels, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH), dayText);
            NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar m = Calendar.getInstance();
                    m.clear();
                    m.set(first.getValue(), second.getValue() - 1, 1);
                    third.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            first.setOnValueChangedListener(days);
            second.setOnValueChangedListener(days);
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(wheels)
                .setNegativeButton(cancel, null)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callBack != null) callBack.onDateSet(TimePickerDialog.this, picked());
                    }
                }).create();
        if (themeColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
                    ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
                }
            });
        }
        return dialog;
    }

    private NumberPicker wheel(LinearLayout parent, int from, int to, int value, String unit) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        // Wheel text size and selector colour take effect only on API 29 and up, because
        // NumberPicker's setters need that level; the library's own wheels apply them on every
        // version.
        if (Build.VERSION.SDK_INT >= 29 && textSize > 0) picker.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        if (Build.VERSION.SDK_INT >= 29 && selectorColor != 0) picker.setTextColor(selectorColor);
        parent.addView(picker);
        TextView label = new TextView(getActivity());
        label.setText(unit);
        // The normal colour tints only the unit label here, not the unselected wheel items as it
        // does in the library.
        if (normalColor != 0) label.setTextColor(normalColor);
        parent.addView(label);
        return picker;
    }

    /** 选中的时间，限定在最小与最大值之间 */
    private long picked() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (type == Type.HOURS_MINS) {
            c.set(Calendar.HOUR_OF_DAY, first.getValue());
            c.set(Calendar.MINUTE, second.getValue());
        } else {
            c.set(first.getValue(), second.getValue() - 1, third.getValue());
        }
        // Out-of-range picks are clamped only here, after the user confirms, because the month and
        // day wheels always span the full year and month; the library's wheels narrow their months
        // and days to min and max instead.
        return Math.min(max, Math.max(min, c.getTimeInMillis()));
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCancelStringId(String text) {
            dialog.cancel = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sure = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        public Builder setYearText(String text) {
            dialog.yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            dialog.monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            dialog.dayText = text;
            return this;
        }

        public Builder setHourText(String text) {
            dialog.hourText = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            dialog.minuteText = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            dialog.min = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            dialog.max = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            dialog.current = millis;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            dialog.normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int sp) {
            dialog.textSize = sp;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
