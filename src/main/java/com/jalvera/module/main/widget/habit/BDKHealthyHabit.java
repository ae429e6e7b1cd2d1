/*
 * Lists habits as plain text rows: a count line with the done count against the list size, then
 * one line per habit. Each habit line gets its suffix and color from whether its state is 1.
 * setHabits clears and rebuilds every row on each call, so calling it again replaces the old list.
 */
package com.jalvera.module.main.widget.habit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.main.R;

import java.util.List;

/**
 * 健康习惯：已完成项数和每项的完成状态
 */
public class BDKHealthyHabit extends LinearLayout {

    public BDKHealthyHabit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHabits(int doneCount, List<HabitItem> habits) {
        removeAllViews();
        TextView countText = new TextView(getContext());
        countText.setText(getContext().getString(R.string.healthy_habit_count, doneCount, habits.size()));
        addView(countText);
        for (HabitItem habit : habits) {
            TextView habitText = new TextView(getContext());
            boolean done = habit.getState() == 1;
            habitText.setText(habit.getTitle() + getContext().getString(done ? R.string.healthy_habit_done : R.string.healthy_habit_undone));
            habitText.setTextColor(getResources().getColor(done ? R.color.colorPrimary : R.color.healthy_grey));
            addView(habitText);
        }
    }
}
