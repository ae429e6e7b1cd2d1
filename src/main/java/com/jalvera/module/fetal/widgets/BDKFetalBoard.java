/*
 * Inflates a board that shows a selected calendar date, pregnancy weeks and days, a day count,
 * length and weight figures and a tip line, and lets the user step the date back or forward one
 * day. The host pushes values in through updateDate, setInfo, setDays and setGestationalWeeks. The
 * two arrow images shift the held Calendar and route through updateDate, which redraws the date
 * text and reports the new date to the registered OnBoardClickListener.
 */
package com.jalvera.module.fetal.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.fetal.R;

import java.util.Calendar;

public class BDKFetalBoard extends LinearLayout implements View.OnClickListener {

    private TextView dateText;
    private TextView weeksText;
    private TextView daysText;
    private TextView dayCountText;
    private TextView lengthText;
    private TextView weightText;
    private ImageView todayIcon;
    private LinearLayout dateLayout;
    private LinearLayout bottomLayout;
    private TextView overTipText;

    private OnBoardClickListener boardClickListener;
    private LinearLayout bgLayout;

    /**
     * Callback for date changes. It fires from updateDate, so both host calls and arrow presses
     * reach it.
     */
    public interface OnBoardClickListener {

        void onDateChanged(Calendar c);
    }

    public BDKFetalBoard(Context context) {
        this(context, null);
    }

    public BDKFetalBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDKFetalBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.bdk_fetal_board, this, true);

        bgLayout = (LinearLayout) findViewById(R.id.layout_bg);
        dateLayout = (LinearLayout) findViewById(R.id.layout_date);
        dateText = (TextView) findViewById(R.id.txt_date);
        weeksText = (TextView) findViewById(R.id.txt_info_1);
        daysText = (TextView) findViewById(R.id.txt_info_2);
        dayCountText = (TextView) findViewById(R.id.txt_info_3);
        lengthText = (TextView) findViewById(R.id.txt_info_4);
        weightText = (TextView) findViewById(R.id.txt_info_5);
        todayIcon = (ImageView) findViewById(R.id.img_today_icon);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        overTipText = (TextView) findViewById(R.id.txt_info_6);

        // Only the two arrow images are wired to onClick; every other view on this board is
        // display-only.
        findViewById(R.id.img_pre).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
    }

    /**
     * Starts as the current moment so the arrows work before any updateDate call. After updateDate
     * it is the caller's own Calendar object, and arrow presses shift that same object in place,
     * so the caller's instance changes too.
     */
    private Calendar date = Calendar.getInstance();

    public void updateDate(Calendar c) {
        date = c;
        // Calendar.MONTH is zero-based, hence the +1: a MONTH value of 2 prints as 3月.
        String dateStr = (date.get(Calendar.YEAR)) + "年" + (date.get(Calendar.MONTH) + 1) + "月"
                + date.get(Calendar.DAY_OF_MONTH) + "日";
        dateText.setText(dateStr);

        // Runs on every call, including those from the arrows, so a listener that itself calls
        // updateDate would re-enter this method without end.
        if (boardClickListener != null) {
            boardClickListener.onDateChanged(c);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_pre) {
            if (date != null) {
                // Calendar.add rolls month and year over, so stepping back from the first day of a
                // month lands on the last day of the previous month.
                date.add(Calendar.DAY_OF_MONTH, -1);
                updateDate(date);
            }

        } else if (viewId == R.id.img_next) {
            if (date != null) {
                date.add(Calendar.DAY_OF_MONTH, 1);
                updateDate(date);
            }
        }

    }

    public void setDays(String days) {
        daysText.setVisibility(View.VISIBLE);
        String str = "胎心监护 " + days + " 天";
        daysText.setText(String.valueOf(str));
    }

    /**
     * When isOver is true, the background is swapped and the date row, weeks text, bottom row and
     * today icon are hidden. INVISIBLE keeps their space, so the layout does not shift. Otherwise
     * all of them are shown, and todayDate alone decides the today icon.
     */
    public void setGestationalWeeks(boolean isOver, boolean todayDate) {
        if (isOver) {
            bgLayout.setBackgroundResource(R.mipmap.bdk_fetal_board_bg_over);
            dateLayout.setVisibility(View.INVISIBLE);
            weeksText.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            overTipText.setVisibility(View.VISIBLE);
            overTipText.setText(getResources().getString(R.string.tx_board_info_over_tip));
            todayIcon.setVisibility(View.INVISIBLE);
        } else {
            bgLayout.setBackgroundResource(R.mipmap.bdk_fetal_board_bg);
            dateLayout.setVisibility(View.VISIBLE);
            weeksText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            // The tip line stays visible in both branches; only its string changes.
            overTipText.setVisibility(View.VISIBLE);
            overTipText.setText(getResources().getString(R.string.tx_board_info_tip));

            if (todayDate) {
                todayIcon.setVisibility(View.VISIBLE);
            } else {
                todayIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setInfo(Context mContext, int wy, int ws, int gs, String cd, String tz) {
        // Spans are placed by character index. For wy=12 and ws=3 the text is 孕12周+3天 (7 chars):
        // style0 covers [0,1) 孕, style1 covers [1,4) the week digits plus 周, and style0 covers
        // [4,7) +3天. The end index uses the digit count of wy, so one- and two-digit weeks both
        // split correctly.
        String weeksStr = "孕" + wy + "周+" + ws + "天";
        SpannableString weeksSS = new SpannableString(weeksStr);
        weeksSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style0), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weeksSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style1), 1,
                String.valueOf(wy).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weeksSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style0),
                String.valueOf(wy).length() + 2, weeksSS.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weeksText.setText(weeksSS, TextView.BufferType.SPANNABLE);

        // The number gets style2 and the one-char unit 天 gets style3; gs=85 styles 85 and then 天.
        String daysStr = gs + "天";
        SpannableString daysSS = new SpannableString(daysStr);
        daysSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style2), 0, daysSS.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        daysSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style3), daysSS.length() - 1,
                daysSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dayCountText.setText(daysSS, TextView.BufferType.SPANNABLE);

        // The unit mm is two chars, so the split sits at length-2. cd is shown exactly as given,
        // with no number formatting.
        String lengthStr = cd + "mm";
        SpannableString lengthSS = new SpannableString(lengthStr);
        lengthSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style2), 0,
                lengthSS.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lengthSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style3),
                lengthSS.length() - 2, lengthSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lengthText.setText(lengthSS, TextView.BufferType.SPANNABLE);

        // Same split as above, with the one-char unit g.
        String weightStr = tz + "g";
        SpannableString weightSS = new SpannableString(weightStr);
        weightSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style2), 0,
                weightSS.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weightSS.setSpan(new TextAppearanceSpan(mContext, R.style.text_style3),
                weightSS.length() - 1, weightSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weightText.setText(weightSS, TextView.BufferType.SPANNABLE);
    }

    public void setOnBoardClickListener(OnBoardClickListener listener) {
        boardClickListener = listener;
    }
}
