/*
 * Holds one order: whether it is a service, its type, the device price and deposit, counts, the
 * total and a unit. It is filled through the constructor and then read through getters; setters
 * allow any field to change afterwards. As a Serializable type it can be passed wherever Java
 * serialization is used, as long as the unit string stays serializable.
 */
package com.jalvera.module.main.ui.home.buy.bean;

import java.io.Serializable;

/**
 * 订单类
 *
 */

public class BuySelfOrderData implements Serializable {
    // 是否是服务
    private boolean isService;
    // 类型
    private int type;
    // 设备单价
    private double sbdj;
    // 设备押金
    private double sbyj;
    private int txcs;
    private int ys;
    // 付款总金额
    private double fkzje;
    private double txdj;
    private String unit;

    /**
     * The arguments are positional, and neighbours share types: sbdj and sbyj are doubles, txcs
     * and ys are ints, fkzje and txdj are doubles. Swapping two of them still compiles and
     * silently stores the wrong value.
     */
    public BuySelfOrderData(boolean isService, int type, double sbdj,
                            double sbyj, int txcs, int ys, double fkzje,
                            double txdj, String unit) {
        super();
        this.isService = isService;
        this.type = type;
        this.sbdj = sbdj;
        this.sbyj = sbyj;
        this.txcs = txcs;
        this.ys = ys;
        this.fkzje = fkzje;
        this.txdj = txdj;
        this.unit = unit;
    }

    public double getFkzje() {
        return fkzje;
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

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public int getYs() {
        return ys;
    }

    public boolean isService() {
        return isService;
    }

    public void setFkzje(double fkzje) {
        this.fkzje = fkzje;
    }

    public void setSbdj(double sbdj) {
        this.sbdj = sbdj;
    }

    public void setSbyj(double sbyj) {
        this.sbyj = sbyj;
    }

    public void setService(boolean isService) {
        this.isService = isService;
    }

    public void setTxcs(int txcs) {
        this.txcs = txcs;
    }

    public void setTxdj(double txdj) {
        this.txdj = txdj;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setYs(int ys) {
        this.ys = ys;
    }
}
