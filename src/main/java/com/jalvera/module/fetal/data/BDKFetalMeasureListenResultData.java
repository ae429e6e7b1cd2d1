/*
 * Wraps a list of BDKFetalMeasureListenData with two int counts, zhs and myhs, that nothing here
 * compares with the list size. The list is returned by reference and is null until setData runs.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;
import java.util.List;

public class BDKFetalMeasureListenResultData implements Serializable {

    private List<BDKFetalMeasureListenData> data;
    private int zhs;
    private int myhs;

    public List<BDKFetalMeasureListenData> getData() {
        return data;
    }

    public int getMyhs() {
        return myhs;
    }

    public int getZhs() {
        return zhs;
    }

    public void setData(List<BDKFetalMeasureListenData> data) {
        this.data = data;
    }

    public void setMyhs(int myhs) {
        this.myhs = myhs;
    }

    public void setZhs(int zhs) {
        this.zhs = zhs;
    }
}
