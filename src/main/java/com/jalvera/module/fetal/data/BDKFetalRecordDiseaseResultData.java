/*
 * Wraps a list of BDKFetalRecordDiseaseData with counts zhs and myhs; the list is returned by
 * reference and null until set. It does not implement Serializable, so Java serialization of it
 * throws NotSerializableException even though its elements are serializable.
 */
package com.jalvera.module.fetal.data;

import java.util.List;

public class BDKFetalRecordDiseaseResultData {

    private List<BDKFetalRecordDiseaseData> data;
    private int zhs;
    private int myhs;

    public List<BDKFetalRecordDiseaseData> getData() {
        return data;
    }

    public int getMyhs() {
        return myhs;
    }

    public int getZhs() {
        return zhs;
    }

    public void setData(List<BDKFetalRecordDiseaseData> data) {
        this.data = data;
    }

    public void setMyhs(int myhs) {
        this.myhs = myhs;
    }

    public void setZhs(int zhs) {
        this.zhs = zhs;
    }
}
