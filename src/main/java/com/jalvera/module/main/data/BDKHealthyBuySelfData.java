/*
 * Describes one item as a name and unit string, two int counts (dxcs, txcs) and three doubles
 * (sbyj, txdj, sbdj). Getters return stored values untouched; nothing here multiplies counts by
 * prices or sums a total. The names sbdj, sbyj, txcs, txdj and unit recur in
 * BDKHealthyBuySelfOrderData, whose constructor takes them as separate arguments.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuySelfData {
    private String name;
    private String unit;
    private int dxcs;
    private int txcs;
    private double sbyj;
    private double txdj;
    private double sbdj;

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
