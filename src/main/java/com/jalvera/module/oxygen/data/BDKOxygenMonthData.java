/*
 * Holds one month's label and a count. BDKOxygenDataAdapter shows only the label.
 */
package com.jalvera.module.oxygen.data;

public class BDKOxygenMonthData {

    private String month;
    private int num;

    public String getMonth() {
        return month;
    }

    public int getNum() {
        return num;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
