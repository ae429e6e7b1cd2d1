/*
 * Groups one daily report as five per-measurement objects, one field per kind. No field is
 * assigned in this class, so each stays null unless reflection-based deserialization fills it.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 我的健康日报
 */
public class BDKHealthyReportData implements Serializable {
    private BDKHealthyReportTXData tx;
    private BDKHealthyReportECGData ecg;
    private BDKHealthyReportBPData bp;
    private BDKHealthyReportXYData xy;
    private BDKHealthyReportPOData po;

    public BDKHealthyReportTXData getTx() {
        return tx;
    }

    public BDKHealthyReportECGData getEcg() {
        return ecg;
    }

    public BDKHealthyReportBPData getBp() {
        return bp;
    }

    public BDKHealthyReportXYData getXy() {
        return xy;
    }

    public BDKHealthyReportPOData getPo() {
        return po;
    }
}
