/*
 * Bundles one order's figures into a Serializable object filled in one constructor call: the
 * isService and type selectors, the doubles sbdj, sbyj, fkzje and txdj, the int counts txcs and
 * ys, and unit. No method recomputes or checks fkzje against the other values, so it stays
 * whatever was last stored.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 功能：订单信息的数据类
 */

public class BDKHealthyBuySelfOrderData implements Serializable {
    private boolean isService;//true-增值 false-商品
    private int type;//1-下单（服务、设备）2-续费
    private double sbdj;//商品单价
    private double sbyj;//押金
    private int txcs;//提醒次数
    private int ys;//购买押金数
    private double fkzje;//付款总金额
    private double txdj;//提醒次数单价

    private String unit;//服务单位

    /**
     * The int parameters txcs and ys sit between double ones, and an int passed to a double
     * parameter widens silently, so a misordered call such as txcs in the sbyj slot still
     * compiles.
     */
    public BDKHealthyBuySelfOrderData(boolean isService, int type, double sbdj, double sbyj, int txcs, int ys, double fkzje, double txdj, String unit) {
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

    /**
     * The getter is isService() while the setter is setService(boolean), so bean-style tools see a
     * property named service, not isService.
     */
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

    public void setService(boolean service) {
        isService = service;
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
