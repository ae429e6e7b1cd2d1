/*
 * Fetal heart entry with a measured flag, fetal heart rate and movement count, both kept as
 * strings and exposed only through getters.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 胎心·胎动：txl 胎心率，td 胎动次数，ismeasure为1时已测量
 */
public class BDKHealthyReportTXData implements Serializable {
    private int ismeasure;
    private String txl;
    private String td;

    public int getIsmeasure() {
        return ismeasure;
    }

    public String getTxl() {
        return txl;
    }

    public String getTd() {
        return td;
    }
}
