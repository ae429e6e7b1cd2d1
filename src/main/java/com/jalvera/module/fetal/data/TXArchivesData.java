/*
 * Serializable holder for one archive record with no logic, where every setter stores its argument
 * unchanged and every getter returns it. TXArchivesAdapter reads five of its fields: txl as the
 * shown number, clsc formatted as mm:ss, clsj as the start text, yz after a fixed label, and qqlb
 * to pick one of two type labels. Instances reach the adapter inside lists such as the one
 * TXArchivesResultData carries. Every field keeps its Java default, 0 or null, until set.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class TXArchivesData implements Serializable{
    private int c_tdcs;
    /**
     * Read as a count of seconds by TXArchivesAdapter, which shows it as mm:ss.
     */
    private int clsc;
    private String clsj;
    private String d_clsj;
    private String d_tdcs;
    /**
     * A String here, while BDKFetalSuggestData keeps a field of the same name as an int.
     */
    private String dataid;
    private String fjwz;
    private String fxjy;
    /**
     * Only 1 and 2 produce a label in TXArchivesAdapter, while 0, the default, and any other value
     * show empty text.
     */
    private int qqlb;
    private String tdsj;
    /**
     * Shown by TXArchivesAdapter through String.valueOf, so the default 0 appears as 0, not as a
     * blank.
     */
    private int txl;
    private String txlbyfz;
    private String txlbyjs;
    private String txljs;
    private String txlzs;
    private String txsj;
    private String uptime;
    private String userid;
    private String yy;
    /**
     * A null or empty value makes TXArchivesAdapter show a fixed placeholder after its label.
     */
    private String yz;

    public int getC_tdcs(){
        return c_tdcs;
    }

    public int getClsc(){
        return clsc;
    }

    public String getClsj(){
        return clsj;
    }

    public String getD_clsj(){
        return d_clsj;
    }

    public String getD_tdcs(){
        return d_tdcs;
    }

    public String getDataid(){
        return dataid;
    }

    public String getFjwz(){
        return fjwz;
    }

    public String getFxjy(){
        return fxjy;
    }

    public int getQqlb(){
        return qqlb;
    }

    public String getTdsj(){
        return tdsj;
    }

    public int getTxl(){
        return txl;
    }

    public String getTxlbyfz(){
        return txlbyfz;
    }

    public String getTxlbyjs(){
        return txlbyjs;
    }

    public String getTxljs(){
        return txljs;
    }

    public String getTxlzs(){
        return txlzs;
    }

    public String getTxsj(){
        return txsj;
    }

    public String getUptime(){
        return uptime;
    }

    public String getUserid(){
        return userid;
    }

    public String getYy(){
        return yy;
    }

    public String getYz(){
        return yz;
    }

    public void setC_tdcs(int c_tdcs){
        this.c_tdcs = c_tdcs;
    }

    public void setClsc(int clsc){
        this.clsc = clsc;
    }

    public void setClsj(String clsj){
        this.clsj = clsj;
    }

    public void setD_clsj(String d_clsj){
        this.d_clsj = d_clsj;
    }

    public void setD_tdcs(String d_tdcs){
        this.d_tdcs = d_tdcs;
    }

    public void setDataid(String dataid){
        this.dataid = dataid;
    }

    public void setFjwz(String fjwz){
        this.fjwz = fjwz;
    }

    public void setFxjy(String fxjy){
        this.fxjy = fxjy;
    }

    public void setQqlb(int qqlb){
        this.qqlb = qqlb;
    }

    public void setTdsj(String tdsj){
        this.tdsj = tdsj;
    }

    public void setTxl(int txl){
        this.txl = txl;
    }

    public void setTxlbyfz(String txlbyfz){
        this.txlbyfz = txlbyfz;
    }

    public void setTxlbyjs(String txlbyjs){
        this.txlbyjs = txlbyjs;
    }

    public void setTxljs(String txljs){
        this.txljs = txljs;
    }

    public void setTxlzs(String txlzs){
        this.txlzs = txlzs;
    }

    public void setTxsj(String txsj){
        this.txsj = txsj;
    }

    public void setUptime(String uptime){
        this.uptime = uptime;
    }

    public void setUserid(String userid){
        this.userid = userid;
    }

    public void setYy(String yy){
        this.yy = yy;
    }

    public void setYz(String yz){
        this.yz = yz;
    }
}
