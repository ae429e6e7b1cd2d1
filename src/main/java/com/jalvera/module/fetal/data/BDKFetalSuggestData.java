/*
 * Serializable holder with ten fields and no logic, where each setter stores its argument
 * unchanged and each getter returns the stored value. Implementing Serializable lets an instance
 * be passed whole in an Intent or Bundle as a Serializable extra. Fields never set keep their Java
 * defaults, 0 or null.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class BDKFetalSuggestData implements Serializable {
    /**
     * The only field BDKFetalCareSuggestAdapter reads. A null or empty value shows as empty text.
     */
    private String d_clsj;
    // 测量时长（秒），详情按它分20或40分钟的胎动次数
    private int clsc;
    /**
     * Stored as a String, while clsc and dataid are ints, so callers must convert it if they need
     * a number.
     */
    private String d_tdcs;
    /**
     * Held as an int here, whereas TXArchivesData keeps a field of the same name as a String, so
     * values cannot be copied between the two without conversion.
     */
    private int dataid;
    private String fxjy;
    private String txlbyfz;
    private String txlbyjs;
    private String txljs;
    private String txlzs;
    private String userid;

    public String getD_clsj(){
        return d_clsj;
    }

    public int getClsc(){
        return clsc;
    }
    public String getD_tdcs(){
        return d_tdcs;
    }

    public int getDataid(){
        return dataid;
    }

    public String getFxjy(){
        return fxjy;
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

    public String getUserid(){
        return userid;
    }

    public void setD_clsj(String d_clsj){
        this.d_clsj = d_clsj;
    }

    public void setD_tdcs(String d_tdcs){
        this.d_tdcs = d_tdcs;
    }

    public void setDataid(int dataid){
        this.dataid = dataid;
    }

    public void setFxjy(String fxjy){
        this.fxjy = fxjy;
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

    public void setUserid(String userid){
        this.userid = userid;
    }
}
