/*
 * Blood pressure reading with a measured flag; systolic and diastolic values are kept as strings,
 * so the caller does any number formatting.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 血压：sys 收缩压，dias 舒张压，ismeasure为1时已测量
 */
public class BDKHealthyReportBPData implements Serializable {
    private int ismeasure;
    private String sys;
    private String dias;

    public int getIsmeasure() {
        return ismeasure;
    }

    public String getSys() {
        return sys;
    }

    public String getDias() {
        return dias;
    }
}
