package com.jalvera.module.fetal.data;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of TXSuggestData with two int counts. data stays null until it is set.
 */
public class TXSuggestResultData implements Serializable {
    private List<TXSuggestData> data;
    private int myhs;
    private int zhs;

    public List<TXSuggestData> getData(){
        return data;
    }

    public int getMyhs(){
        return myhs;
    }

    public int getZhs(){
        return zhs;
    }

    public void setData(List<TXSuggestData> data){
        this.data = data;
    }

    public void setMyhs(int myhs){
        this.myhs = myhs;
    }

    public void setZhs(int zhs){
        this.zhs = zhs;
    }
}
