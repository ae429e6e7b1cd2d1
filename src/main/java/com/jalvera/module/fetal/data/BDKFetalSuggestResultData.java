package com.jalvera.module.fetal.data;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of BDKFetalSuggestData with two int counts. data stays null until it is set.
 */
public class BDKFetalSuggestResultData implements Serializable {
    private List<BDKFetalSuggestData> data;
    private int myhs;
    private int zhs;

    public List<BDKFetalSuggestData> getData(){
        return data;
    }

    public int getMyhs(){
        return myhs;
    }

    public int getZhs(){
        return zhs;
    }

    public void setData(List<BDKFetalSuggestData> data){
        this.data = data;
    }

    public void setMyhs(int myhs){
        this.myhs = myhs;
    }

    public void setZhs(int zhs){
        this.zhs = zhs;
    }
}
