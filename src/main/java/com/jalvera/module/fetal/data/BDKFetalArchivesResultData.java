/*
 * Wraps a list of BDKFetalArchivesData with two int counts, zhs and myhs, that nothing here
 * compares with the list size. getData returns the stored list itself and is null until setData
 * runs.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;
import java.util.List;

public class BDKFetalArchivesResultData implements Serializable {

    private List<BDKFetalArchivesData> data;
    private int zhs;
    private int myhs;

    public List<BDKFetalArchivesData> getData() {
        return data;
    }

    public int getMyhs() {
        return myhs;
    }

    public int getZhs() {
        return zhs;
    }

    public void setData(List<BDKFetalArchivesData> data) {
        this.data = data;
    }

    public void setMyhs(int myhs) {
        this.myhs = myhs;
    }

    public void setZhs(int zhs) {
        this.zhs = zhs;
    }
}
