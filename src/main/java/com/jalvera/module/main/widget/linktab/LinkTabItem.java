package com.jalvera.module.main.widget.linktab;

/**
 * 日期标签
 */
public class LinkTabItem {
    private String date;
    private int day;

    public LinkTabItem(String date, int day) {
        this.date = date;
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }
}
