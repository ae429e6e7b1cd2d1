/*
 * Serializable holder for one measurement entry with six fields and no logic, where getters return
 * what setters stored. TXCareListenAdapter reads clsc as seconds, formatted as mm:ss, and uptime
 * as text.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class TXMeasureListenData implements Serializable {
    /**
     * Defaults to 0, which TXCareListenAdapter shows as 00:00.
     */
    private int clsc;
    private String dataid;
    private String txb_scxh;
    private String ty;
    /**
     * Passed to setText without a null check, and TextView shows a null value as empty text.
     */
    private String uptime;
    private String userid;

    public int getClsc(){
        return clsc;
    }

    public String getDataid(){
        return dataid;
    }

    public String getTxb_scxh(){
        return txb_scxh;
    }

    public String getTy(){
        return ty;
    }

    public String getUptime(){
        return uptime;
    }

    public String getUserid(){
        return userid;
    }

    public void setClsc(int clsc){
        this.clsc = clsc;
    }

    public void setDataid(String dataid){
        this.dataid = dataid;
    }

    public void setTxb_scxh(String txb_scxh){
        this.txb_scxh = txb_scxh;
    }

    public void setTy(String ty){
        this.ty = ty;
    }

    public void setUptime(String uptime){
        this.uptime = uptime;
    }

    public void setUserid(String userid){
        this.userid = userid;
    }
}
