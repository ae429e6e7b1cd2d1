/*
 * Holds the formatted date string for one day tab.
 */
package com.jalvera.module.main.widget.linktab;

/**
 * 日期标签
 */
public class LinkTabItem {
    private String date;

    public LinkTabItem(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
