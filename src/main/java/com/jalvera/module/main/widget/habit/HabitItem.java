/*
 * Holds an unchanging title and state for one habit. BDKHealthyHabit treats state 1 as done and
 * any other value as not done.
 */
package com.jalvera.module.main.widget.habit;

/**
 * 健康习惯项，state为1时已完成
 */
public class HabitItem {
    private String title;
    private int state;

    public HabitItem(String title, int state) {
        this.title = title;
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }
}
