/*
 * Holds three ints (yfwcs, hf, jxflag) and two strings (txlr, sfms) with plain getters and
 * setters. jxflag is an int rather than a boolean, so any number, not only 0 or 1, is stored and
 * returned exactly as given.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuySelfBuyRemainServiceData {

    private int yfwcs;
    private int hf;
    private String txlr;
    private int jxflag;
    private String sfms;

    public int getHf() {
        return hf;
    }

    public int getJxflag() {
        return jxflag;
    }

    public String getSfms() {
        return sfms;
    }

    public String getTxlr() {
        return txlr;
    }

    public int getYfwcs() {
        return yfwcs;
    }

    public void setHf(int hf) {
        this.hf = hf;
    }

    public void setJxflag(int jxflag) {
        this.jxflag = jxflag;
    }

    public void setSfms(String sfms) {
        this.sfms = sfms;
    }

    public void setTxlr(String txlr) {
        this.txlr = txlr;
    }

    public void setYfwcs(int yfwcs) {
        this.yfwcs = yfwcs;
    }
}
