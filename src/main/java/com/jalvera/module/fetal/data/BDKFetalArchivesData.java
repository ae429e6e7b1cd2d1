/*
 * Holds one archive record as a mutable serializable bean of twenty private fields, each with a
 * plain getter and setter that store and return the value unchanged, with no validation or derived
 * state. Int fields start at 0, so 0 cannot be told apart from a value never set, while String
 * fields start as null. No serialVersionUID is declared, so Java serialization computes one from
 * the class shape, and adding, removing or retyping a field makes earlier serialized instances
 * fail with InvalidClassException.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class BDKFetalArchivesData implements Serializable {

    private String dataid;
    private String userid;
    private String clsj;//测量时间
    /**
     * Stored apart from clsj; setting either leaves the other untouched.
     */
    private String d_clsj;
    private int clsc;//测量时长
    private String tdsj;
    /**
     * d_tdcs (a String) and c_tdcs (an int) are independent fields, and nothing here keeps them
     * consistent.
     */
    private String d_tdcs;
    private int c_tdcs;
    private int qqlb;
    private String txsj;
    /**
     * The only int among the txl-prefixed fields; the others hold text and need parsing before any
     * arithmetic.
     */
    private int txl;
    private String txlbyfz;
    private String txljs;
    private String txlbyjs;
    private String txlzs;
    private String fxjy;
    /**
     * Kept as plain text with no format check, so sorting or comparing by it is lexical unless the
     * caller parses it.
     */
    private String uptime;//更新时间
    private String fjwz;
    private String yz;
    private String yy;

    public int getC_tdcs() {
        return c_tdcs;
    }

    public int getClsc() {
        return clsc;
    }

    public String getClsj() {
        return clsj;
    }

    public String getD_clsj() {
        return d_clsj;
    }

    public String getD_tdcs() {
        return d_tdcs;
    }

    public String getDataid() {
        return dataid;
    }

    public String getFjwz() {
        return fjwz;
    }

    public String getFxjy() {
        return fxjy;
    }

    public int getQqlb() {
        return qqlb;
    }

    public String getTdsj() {
        return tdsj;
    }

    public int getTxl() {
        return txl;
    }

    public String getTxlbyfz() {
        return txlbyfz;
    }

    public String getTxlbyjs() {
        return txlbyjs;
    }

    public String getTxljs() {
        return txljs;
    }

    public String getTxlzs() {
        return txlzs;
    }

    public String getTxsj() {
        return txsj;
    }

    public String getUptime() {
        return uptime;
    }

    public String getUserid() {
        return userid;
    }

    public String getYy() {
        return yy;
    }

    public String getYz() {
        return yz;
    }

    public void setC_tdcs(int c_tdcs) {
        this.c_tdcs = c_tdcs;
    }

    public void setClsc(int clsc) {
        this.clsc = clsc;
    }

    public void setClsj(String clsj) {
        this.clsj = clsj;
    }

    public void setD_clsj(String d_clsj) {
        this.d_clsj = d_clsj;
    }

    public void setD_tdcs(String d_tdcs) {
        this.d_tdcs = d_tdcs;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public void setFjwz(String fjwz) {
        this.fjwz = fjwz;
    }

    public void setFxjy(String fxjy) {
        this.fxjy = fxjy;
    }

    public void setQqlb(int qqlb) {
        this.qqlb = qqlb;
    }

    public void setTdsj(String tdsj) {
        this.tdsj = tdsj;
    }

    public void setTxl(int txl) {
        this.txl = txl;
    }

    public void setTxlbyfz(String txlbyfz) {
        this.txlbyfz = txlbyfz;
    }

    public void setTxlbyjs(String txlbyjs) {
        this.txlbyjs = txlbyjs;
    }

    public void setTxljs(String txljs) {
        this.txljs = txljs;
    }

    public void setTxlzs(String txlzs) {
        this.txlzs = txlzs;
    }

    public void setTxsj(String txsj) {
        this.txsj = txsj;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setYy(String yy) {
        this.yy = yy;
    }

    public void setYz(String yz) {
        this.yz = yz;
    }
}
