/*
 * Holds one record of two ints and two Strings with pass-through accessors. Here userid is an int,
 * whereas the archive, detail and listen beans keep userid as a String, so moving ids between them
 * needs an explicit conversion.
 */
package com.jalvera.module.fetal.data;

import java.io.Serializable;

public class BDKFetalRecordDiseaseData implements Serializable {

    private int sbid;
    private int userid;
    private String lr;
    private String jlsj;//时间

    public String getJlsj() {
        return jlsj;
    }

    public String getLr() {
        return lr;
    }

    public int getSbid() {
        return sbid;
    }

    public int getUserid() {
        return userid;
    }

    public void setJlsj(String jlsj) {
        this.jlsj = jlsj;
    }

    public void setLr(String lr) {
        this.lr = lr;
    }

    public void setSbid(int sbid) {
        this.sbid = sbid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
