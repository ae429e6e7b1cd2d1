/*
 * Serializable holder for one entry with four fields and no logic. TXRecordDiseaseAdapter shows
 * jlsj as the date and lr as the content, each as empty text when null or empty, while sbid and
 * userid are ints that default to 0.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class TXRecordDiseaseData implements Serializable {
    private String jlsj;
    private String lr;
    private int sbid;
    private int userid;

    public String getJlsj(){
        return jlsj;
    }

    public String getLr(){
        return lr;
    }

    public int getSbid(){
        return sbid;
    }

    public int getUserid(){
        return userid;
    }

    public void setJlsj(String jlsj){
        this.jlsj = jlsj;
    }

    public void setLr(String lr){
        this.lr = lr;
    }

    public void setSbid(int sbid){
        this.sbid = sbid;
    }

    public void setUserid(int userid){
        this.userid = userid;
    }
}
