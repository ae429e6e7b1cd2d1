/*
 * Serializable holder for one timeline entry with ten fields and no logic, where each getter
 * returns what its setter stored. TXRecordTimeAdapter reads jlsj for the month and day, lr for the
 * content, and tp1, tp2 and tp3 as image paths appended to its server base address.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class TXRecordTimeData implements Serializable{
    /**
     * When non-empty, this needs at least 10 characters for TXRecordTimeAdapter, which cuts out
     * characters 5 to 6 and 8 to 9.
     */
    private String jlsj;
    private String lr;
    private int sgid;
    /**
     * A null or empty path, or one containing zzz, makes the adapter hide the matching image, and
     * the same rule holds for tp2 and tp3.
     */
    private String tp1;
    private String tp1fjwz;
    private String tp2;
    private String tp2fjwz;
    private String tp3;
    private String tp3fjwz;
    private int userid;

    public String getJlsj(){
        return jlsj;
    }

    public String getLr(){
        return lr;
    }

    public int getSgid(){
        return sgid;
    }

    public String getTp1(){
        return tp1;
    }

    public String getTp1fjwz(){
        return tp1fjwz;
    }

    public String getTp2(){
        return tp2;
    }

    public String getTp2fjwz(){
        return tp2fjwz;
    }

    public String getTp3(){
        return tp3;
    }

    public String getTp3fjwz(){
        return tp3fjwz;
    }

    public int getUserid(){
        return userid;
    }

    public void setJlsj(String jlsj){
        this.jlsj = jlsj;
    }

    public void setLr(String lr){
        this.lr = lr;
    }

    public void setSgid(int sgid){
        this.sgid = sgid;
    }

    public void setTp1(String tp1){
        this.tp1 = tp1;
    }

    public void setTp1fjwz(String tp1fjwz){
        this.tp1fjwz = tp1fjwz;
    }

    public void setTp2(String tp2){
        this.tp2 = tp2;
    }

    public void setTp2fjwz(String tp2fjwz){
        this.tp2fjwz = tp2fjwz;
    }

    public void setTp3(String tp3){
        this.tp3 = tp3;
    }

    public void setTp3fjwz(String tp3fjwz){
        this.tp3fjwz = tp3fjwz;
    }

    public void setUserid(int userid){
        this.userid = userid;
    }
}
