/*
 * Electrocardiogram entry with a measured flag plus level and heart rate strings; the class only
 * reads these values back and never sets them.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 心电：level 等级，xl 心率，ismeasure为1时已测量
 */
public class BDKHealthyReportECGData implements Serializable {
    private int ismeasure;
    private String level;
    private String xl;

    public int getIsmeasure() {
        return ismeasure;
    }

    public String getLevel() {
        return level;
    }

    public String getXl() {
        return xl;
    }
}
