/*
 * Holds one product row: four ints (id, xmid, fwcs, zdrid) and five strings (cpmc, xmfl, xmmc, dj,
 * zddjsj). The only constructor takes all nine values, so an instance can't be created empty;
 * setters then change fields one at a time. dj and zddjsj are stored and returned as Strings,
 * without parsing.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuyServiceEcgProductData {
    private int id;
    private int xmid;
    private String cpmc;
    private String xmfl;
    private String xmmc;
    private int fwcs;
    private String dj;
    private String zddjsj;
    private int zdrid;

    /**
     * Argument order follows field order. id and xmid are adjacent ints, and xmfl and xmmc
     * adjacent strings, so swapping either pair compiles and quietly stores each value in the
     * other field.
     */
    public BDKHealthyBuyServiceEcgProductData(int id, int xmid, String cpmc, String xmfl, String xmmc, int fwcs, String dj, String zddjsj, int zdrid) {
        this.id = id;
        this.xmid = xmid;
        this.cpmc = cpmc;
        this.xmfl = xmfl;
        this.xmmc = xmmc;
        this.fwcs = fwcs;
        this.dj = dj;
        this.zddjsj = zddjsj;
        this.zdrid = zdrid;
    }

    public String getCpmc() {
        return cpmc;
    }

    public String getDj() {
        return dj;
    }

    public int getFwcs() {
        return fwcs;
    }

    public int getId() {
        return id;
    }

    public String getXmfl() {
        return xmfl;
    }

    public int getXmid() {
        return xmid;
    }

    public String getXmmc() {
        return xmmc;
    }

    public String getZddjsj() {
        return zddjsj;
    }

    public int getZdrid() {
        return zdrid;
    }

    public void setCpmc(String cpmc) {
        this.cpmc = cpmc;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    public void setFwcs(int fwcs) {
        this.fwcs = fwcs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setXmfl(String xmfl) {
        this.xmfl = xmfl;
    }

    public void setXmid(int xmid) {
        this.xmid = xmid;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public void setZddjsj(String zddjsj) {
        this.zddjsj = zddjsj;
    }

    public void setZdrid(int zdrid) {
        this.zdrid = zdrid;
    }
}
