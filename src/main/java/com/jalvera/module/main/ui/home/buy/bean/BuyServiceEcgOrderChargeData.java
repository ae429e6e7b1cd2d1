/*
 * Describes one ECG service charge item: ids, product, category and item names, a service count, a
 * unit price, and two further fields. It is built whole through the constructor and can then be
 * changed field by field. It contains no logic.
 */
package com.jalvera.module.main.ui.home.buy.bean;

/**
 * 购买服务，心电项目详细信息
 */
public class BuyServiceEcgOrderChargeData {
    // ID(int类型）
    private int id;
    // 项目ID(int类型）
    private int xmid;
    // 产品名称(string类型）
    private String cpmc;
    // 项目分类(string类型）
    private String xmfl;
    // 项目名称(string类型）
    private String xmmc;
    // 服务次数
    private int fwcs;
    // 单价(string类型）
    private String dj;
    private String zddjsj;
    private int zdrid;

    /**
     * There is no no-arg constructor, so every value must be supplied at once. The three ints, id,
     * xmid and fwcs, sit in separate places among the Strings, and swapping two arguments of the
     * same type compiles silently.
     */
    public BuyServiceEcgOrderChargeData(int id, int xmid, String cpmc,
                                        String xmfl, String xmmc, int fwcs,
                                        String dj,
                                        String zddjsj, int zdrid) {
        super();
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
