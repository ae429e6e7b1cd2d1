package com.jalvera.module.main.data;

/**
 * Adds an int fx and a String wfrom, each behind a plain getter and setter, to what it inherits
 * from BDKHealthyFamilyServiceFindResultData.
 */
public class BDKHealthyBuyJKJudgeCardDataBDKHealthy extends BDKHealthyFamilyServiceFindResultData {

    private int fx;
    private String wfrom;

    public int getFx() {
        return fx;
    }

    public String getWfrom() {
        return wfrom;
    }

    public void setFx(int fx) {
        this.fx = fx;
    }

    public void setWfrom(String wfrom) {
        this.wfrom = wfrom;
    }
}
