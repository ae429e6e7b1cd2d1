/*
 * Blood sugar entry with a measured flag and before-meal and after-meal values held as strings,
 * readable only through getters.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 血糖：before 餐前，after 餐后，ismeasure为1时已测量
 */
public class BDKHealthyReportPOData implements Serializable {
    private int ismeasure;
    private String before;
    private String after;

    public int getIsmeasure() {
        return ismeasure;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }
}
