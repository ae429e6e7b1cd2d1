/*
 * Wraps a list of BDKFetalRecordTimeData with counts zhs and myhs; the list is returned by
 * reference and null until set. Like the disease wrapper it does not implement Serializable, so
 * Java serialization of it throws NotSerializableException.
 */
package com.jalvera.module.fetal.data;

import java.util.List;

public class BDKFetalRecordTimeResultData {

    private List<BDKFetalRecordTimeData> data;
    private int zhs;
    private int myhs;

    public List<BDKFetalRecordTimeData> getData() {
        return data;
    }

    public int getMyhs() {
        return myhs;
    }

    public int getZhs() {
        return zhs;
    }

    public void setData(List<BDKFetalRecordTimeData> data) {
        this.data = data;
    }

    public void setMyhs(int myhs) {
        this.myhs = myhs;
    }

    public void setZhs(int zhs) {
        this.zhs = zhs;
    }
}
