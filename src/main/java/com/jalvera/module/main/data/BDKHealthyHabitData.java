/*
 * Holds one day's completion flags for five measurement kinds as read-only ints, serializable so
 * it can travel in an Intent or Bundle; 1 means done.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 当日健康习惯，1：已完成
 * tx：胎心，ecg：心电，bp：血压，xy：血氧，po：血糖
 */
public class BDKHealthyHabitData implements Serializable {
    private int tx;
    private int ecg;
    private int bp;
    private int xy;
    private int po;

    public int getTx() {
        return tx;
    }

    public int getEcg() {
        return ecg;
    }

    public int getBp() {
        return bp;
    }

    public int getXy() {
        return xy;
    }

    public int getPo() {
        return po;
    }
}
