/*
 * Shows a row of seven day tabs between a left and a right arrow, tied to a ViewPager with one
 * page per weekday position. showWeek fills the tabs with the dates of the week at weekOffset.
 * select highlights one position and reports it, with that day's LinkTabItem, to the listener.
 * Tapping a day moves the pager, and the pager's onPageSelected then calls select. The arrows
 * change the week and reselect the current page. setViewPager must run before setLimitWeek, which
 * uses the pager.
 */
package com.jalvera.module.main.widget.linktab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 一周的日期标签，与ViewPager联动：一个日期一页，左右箭头切换周
 */
public class LinkTabView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private PagerBottomAdapter.OnTabSelectListener selectListener;
    private ViewPager viewPager;
    private TextView prevText;
    private TextView nextText;
    private List<TextView> dayTexts = new ArrayList<>();
    private List<LinkTabItem> tabItems = new ArrayList<>();
    // 可查看的周数，每周的第一天
    private int weekCount = 1;
    private int firstDayOfWeek = Calendar.SUNDAY;
    // 当前显示的周，0为本周，-1为上周
    private int weekOffset;
    /**
     * True only until the first select call, so the listener can tell the first selection from
     * later ones.
     */
    private boolean firstSelect = true;

    public LinkTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children are added in the order <, seven days, >, each with weight 1, so all nine share
        // the width equally.
        prevText = addText("<");
        for (int i = 0; i < 7; i++) {
            dayTexts.add(addText(""));
        }
        nextText = addText(">");
    }

    private TextView addText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 20, 0, 20);
        textView.setOnClickListener(this);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    public void setSelectedListener(PagerBottomAdapter.OnTabSelectListener listener) {
        this.selectListener = listener;
    }

    public void setViewPager(ViewPager viewPager, FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.viewPager = viewPager;
        viewPager.setAdapter(new PagerBottomAdapter(fragmentManager, fragments));
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 设置可查看的周数和每周的第一天（Calendar.SUNDAY等），显示本周并选中今天
     */
    public void setLimitWeek(int weekCount, int firstDayOfWeek) {
        this.weekCount = weekCount;
        this.firstDayOfWeek = firstDayOfWeek;
        Calendar today = Calendar.getInstance();
        showWeek(0);
        // Position of today in the week. With Monday first (2) and today Sunday (1), (1 − 2 + 7) %
        // 7 = 6, the last tab.
        int index = (today.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        // Setting the page that is already current fires no onPageSelected, so select is called
        // directly instead.
        if (viewPager.getCurrentItem() == index) {
            select(index);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    private void showWeek(int offset) {
        weekOffset = offset;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, offset);
        // Steps back to the first day of that week. With Sunday first and a Wednesday date,
        // DAY_OF_WEEK is 4, so it moves back (4 − 1 + 7) % 7 = 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        tabItems.clear();
        for (int i = 0; i < 7; i++) {
            tabItems.add(new LinkTabItem(DateUtil.formatDate(calendar.getTimeInMillis())));
            dayTexts.get(i).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The earliest reachable offset is 1 − weekCount, so with weekCount 4 the previous arrow
        // hides at offset −3. The next arrow hides at offset 0, so weeks after this one are never
        // shown.
        prevText.setVisibility(offset > 1 - weekCount ? VISIBLE : INVISIBLE);
        nextText.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    private void select(int position) {
        for (int i = 0; i < dayTexts.size(); i++) {
            dayTexts.get(i).setSelected(i == position);
            dayTexts.get(i).setTextColor(getResources().getColor(i == position ? R.color.colorPrimary : R.color.healthy_grey));
        }
        if (selectListener != null) {
            // tabItems must already be filled by showWeek, since position indexes into it.
            selectListener.onTabSelected(firstSelect, position, tabItems.get(position));
        }
        firstSelect = false;
    }

    @Override
    public void onClick(View v) {
        if (v == prevText) {
            showWeek(weekOffset - 1);
            // The page index is kept across weeks, so the same weekday is reselected and the
            // listener gets the new week's date.
            select(viewPager.getCurrentItem());
        } else if (v == nextText) {
            showWeek(weekOffset + 1);
            select(viewPager.getCurrentItem());
        } else {
            // Only the day views reach this branch, and the index is their position 0–6 among the
            // day tabs.
            int index = dayTexts.indexOf(v);
            if (viewPager.getCurrentItem() == index) {
                select(index);
            } else {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
