/*
 * Shows a pregnancy info card: a date header with previous and next arrows, a styled gestation
 * line, fetal age, length and weight values, and a tip line. setDate stores the given Calendar,
 * writes it as year, month and day text, and tells the DateChangeListener. The arrow clicks move
 * that same Calendar by one day and go back through setDate, so every date change reaches the
 * listener, whether it comes from code or from the arrows. setGestationalWeeks switches between
 * the normal layout and the isOverGestationalWeeks layout. setInfo fills the value fields, and
 * each of these methods touches only its own views.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.fetal.R;

import java.util.Calendar;

public class TXInfoBoard extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the Calendar after each setDate. It may stay null, and then date changes go
     * unreported.
     */
    private DateChangeListener boardClickListener;
    /**
     * The date the arrows step from. It starts as the current time. After setDate it is the
     * caller's own Calendar object, so arrow clicks change that object in place.
     */
    private Calendar selectedDate = Calendar.getInstance();

    private LinearLayout backgroundLayout;
    private LinearLayout dateLayout;
    private TextView dateText;
    private TextView weeksText;
    private TextView monitorDaysText;
    private TextView dayCountText;
    private TextView lengthText;
    private TextView weightText;
    private ImageView todayIcon;
    private LinearLayout bottomLayout;
    private TextView tipText;

    public TXInfoBoard(Context context) {
        this(context, null);
    }

    public TXInfoBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXInfoBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true puts the layout's views inside this LinearLayout, which
        // is why findViewById on this view finds them just below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bdk_layout_tx_board_info, this, true);

        backgroundLayout = (LinearLayout) findViewById(R.id.layout_bg);
        dateLayout = (LinearLayout) findViewById(R.id.layout_date);
        dateText = (TextView) findViewById(R.id.txt_date);
        weeksText = (TextView) findViewById(R.id.txt_info_1);
        monitorDaysText = (TextView) findViewById(R.id.txt_info_2);
        dayCountText = (TextView) findViewById(R.id.txt_info_3);
        lengthText = (TextView) findViewById(R.id.txt_info_4);
        weightText = (TextView) findViewById(R.id.txt_info_5);
        todayIcon = (ImageView) findViewById(R.id.img_today_icon);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        tipText = (TextView) findViewById(R.id.txt_info_6);

        findViewById(R.id.img_pre).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
    }

    public void setDate(Calendar calendar) {
        selectedDate = calendar;
        // Calendar.MONTH counts from 0, hence the +1: a MONTH of 0 shows as 1月.
        String str = calendar.get(Calendar.YEAR) + "年"
                + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        dateText.setText(str);

        // Fires on every call, including the ones made by the arrow buttons, not only on user
        // taps.
        if (boardClickListener != null) {
            boardClickListener.onDateChanged(calendar);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_pre) {
            if (selectedDate != null) {
                // add rolls over month and year ends, so stepping back from the first of a month
                // lands on the last day of the previous month. The object is changed before
                // setDate receives it.
                selectedDate.add(Calendar.DATE, -1);
                setDate(selectedDate);
            }
        } else if (v.getId() == R.id.img_next) {
            if (selectedDate != null) {
                selectedDate.add(Calendar.DATE, 1);
                setDate(selectedDate);
            }
        }
    }

    public void setDays(String days) {
        // Forces the row visible each time a count is set.
        monitorDaysText.setVisibility(VISIBLE);
        monitorDaysText.setText(String.valueOf("胎心监护 " + days + " 天"));
    }

    public void setGestationalWeeks(boolean isOverGestationalWeeks, boolean isMonitorDate) {
        if (isOverGestationalWeeks) {
            backgroundLayout.setBackground(getResources().getDrawable(R.mipmap.bdk_tx_board_info_over_bg));

            // INVISIBLE rather than GONE keeps the hidden rows' space, so the card keeps its size
            // between the two layouts.
            dateLayout.setVisibility(INVISIBLE);
            weeksText.setVisibility(INVISIBLE);
            bottomLayout.setVisibility(INVISIBLE);
            tipText.setVisibility(VISIBLE);
            tipText.setText(getResources().getString(R.string.tx_board_info_over_tip));
            todayIcon.setVisibility(INVISIBLE);
        } else {
            backgroundLayout.setBackground(getResources().getDrawable(R.mipmap.bdk_tx_board_info_bg));

            dateLayout.setVisibility(VISIBLE);
            weeksText.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            // The tip line shows in both states; only its text changes.
            tipText.setVisibility(VISIBLE);
            tipText.setText(getResources().getString(R.string.tx_board_info_tip));
            // The today icon can show only in the normal layout, and only when isMonitorDate is
            // true.
            if (isMonitorDate) {
                todayIcon.setVisibility(VISIBLE);
            } else {
                todayIcon.setVisibility(INVISIBLE);
            }
        }
    }

    public void setInfo(Context context, int gestationWeek, int gestationDay, int fetalAge, String fetalLength, String fetalWeight) {
        // With week 12 and day 3 the text is 孕12周+3天, 7 chars long. text_style0 covers [0,1),
        // text_style1 covers [1,4), which is the week digits plus 周, and text_style0 covers [4,7).
        // The end index uses the week's digit count, so the split stays right for one-digit or
        // three-digit weeks.
        SpannableString string = new SpannableString("孕" + gestationWeek + "周+" + gestationDay + "天");
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style1), 1, String.valueOf(gestationWeek).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style0), String.valueOf(gestationWeek).length() + 2, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        weeksText.setText(string, TextView.BufferType.SPANNABLE);

        string = new SpannableString(fetalAge + "天");
        // The number gets text_style2 and the trailing unit character gets text_style3. With
        // fetalAge 85, the string 85天 splits at index 2.
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style2), 0, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style3), string.length() - 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayCountText.setText(string, TextView.BufferType.SPANNABLE);

        string = new SpannableString(fetalLength + "mm");
        // The unit here is two characters, so the split is at length - 2. For example, 45mm gives
        // [0,2) for the digits and [2,4) for mm.
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style2), 0, string.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style3), string.length() - 2, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lengthText.setText(string, TextView.BufferType.SPANNABLE);

        string = new SpannableString(fetalWeight + "g");
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style2), 0, string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TextAppearanceSpan(context, R.style.text_style3), string.length() - 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        weightText.setText(string, TextView.BufferType.SPANNABLE);
    }

    public void setOnBoardClickListener(DateChangeListener listener) {
        this.boardClickListener = listener;
    }

    public interface DateChangeListener {
        void onDateChanged(Calendar calendar);
    }
}
