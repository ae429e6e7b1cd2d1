/*
 * Wraps a list of TXRecordTimeData with the ints myhs and zhs, and data is null until setData is
 * called. Unlike TXRecordTimeData, it does not implement Serializable, so the wrapper itself
 * cannot be put into an Intent as a Serializable extra.
 */
package com.jalvera.module.fetal.data;

import java.util.List;

public class TXRecordTimeResultData {
    private List<TXRecordTimeData> data;
    private int myhs;
    private int zhs;

    public List<TXRecordTimeData> getData(){
        return data;
    }

    public int getMyhs(){
        return myhs;
    }

    public int getZhs(){
        return zhs;
    }

    public void setData(List<TXRecordTimeData> data){
        this.data = data;
    }

    public void setMyhs(int myhs){
        this.myhs = myhs;
    }

    public void setZhs(int zhs){
        this.zhs = zhs;
    }
}
