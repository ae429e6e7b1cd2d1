/*
 * Holds a purchasable item's name, unit, prices and counts, with no logic beyond getters and
 * setters. BuySelfResultData holds one of these as the device and a list of them as services.
 * Prices are doubles, so sums built from them carry binary rounding, and any value not set stays 0
 * or null.
 */
package com.jalvera.module.main.ui.home.buy.bean;

/**
 * 购买服务的详细信息
 *
 */

public class BuySelfData {
    // 产品名称
    private String name;
    // 单位
    private String unit;
    // 设备单价
    private double sbdj;
    // 设备押金
    private double sbyj;
    /**
     * txcs, dxcs and txdj are stored and returned unchanged; nothing in this class ties them to
     * the prices above.
     */
    private int txcs;
    private int dxcs;
    private double txdj;

    public int getDxcs() {
        return dxcs;
    }

    public String getName() {
        return name;
    }

    public double getSbdj() {
        return sbdj;
    }

    public double getSbyj() {
        return sbyj;
    }

    public int getTxcs() {
        return txcs;
    }

    public double getTxdj() {
        return txdj;
    }

    public String getUnit() {
        return unit;
    }

    public void setDxcs(int dxcs) {
        this.dxcs = dxcs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSbdj(double sbdj) {
        this.sbdj = sbdj;
    }

    public void setSbyj(double sbyj) {
        this.sbyj = sbyj;
    }

    public void setTxcs(int txcs) {
        this.txcs = txcs;
    }

    public void setTxdj(double txdj) {
        this.txdj = txdj;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
