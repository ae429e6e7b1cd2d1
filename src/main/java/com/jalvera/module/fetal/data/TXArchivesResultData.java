/*
 * Serializable wrapper pairing a list of TXArchivesData with two ints, myhs and zhs. data is null
 * until setData is called, and the list is stored and returned by reference.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;
import java.util.List;

public class TXArchivesResultData implements Serializable {
    private List<TXArchivesData> data;
    private int myhs;
    private int zhs;

    public List<TXArchivesData> getData(){
        return data;
    }

    public int getMyhs(){
        return myhs;
    }

    public int getZhs(){
        return zhs;
    }

    public void setData(List<TXArchivesData> data){
        this.data = data;
    }

    public void setMyhs(int myhs){
        this.myhs = myhs;
    }

    public void setZhs(int zhs){
        this.zhs = zhs;
    }
}
