/*
 * Holds five values, three ints and two strings, with no logic: each setter stores its argument
 * and each getter returns it unchanged. Unlike most data classes here, it does not implement
 * Serializable.
 */
package com.jalvera.module.fetal.data;

public class BDKFetalServiceData{
    private int hf;
    private int jxflag;
    private String sfms;
    private String txlr;
    private int yfwcs;

    public int getHf(){
        return hf;
    }

    public int getJxflag(){
        return jxflag;
    }

    public String getSfms(){
        return sfms;
    }

    public String getTxlr(){
        return txlr;
    }

    public int getYfwcs(){
        return yfwcs;
    }

    public void setHf(int hf){
        this.hf = hf;
    }

    public void setJxflag(int jxflag){
        this.jxflag = jxflag;
    }

    public void setSfms(String sfms){
        this.sfms = sfms;
    }

    public void setTxlr(String txlr){
        this.txlr = txlr;
    }

    public void setYfwcs(int yfwcs){
        this.yfwcs = yfwcs;
    }
}
