/*
 * Blood oxygen entry with a measured flag, saturation and pulse rate strings; with getters only,
 * the values come from deserialization.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 血氧：bhd 饱和度，ml 脉率，ismeasure为1时已测量
 */
public class BDKHealthyReportXYData implements Serializable {
    private int ismeasure;
    private String bhd;
    private String ml;

    public int getIsmeasure() {
        return ismeasure;
    }

    public String getBhd() {
        return bhd;
    }

    public String getMl() {
        return ml;
    }
}
