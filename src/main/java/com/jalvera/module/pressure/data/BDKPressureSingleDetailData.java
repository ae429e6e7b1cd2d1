/*
 * Mutable holder for a detail result: result and status ints default to 0, attention and msg
 * strings to null. syskzlv and diakzlv are kept as strings, not numbers; nothing here parses or
 * checks them, so callers get exactly what was set.
 */
package com.jalvera.module.pressure.data;

public class BDKPressureSingleDetailData {
    private int result = 0;
    private int status = 0;
    private String attention = null;
    private String msg = null;
    private String syskzlv;//收缩压
    private String diakzlv;//舒张压

    public String getAttention() {
        return attention;
    }

    public String getDiakzlv() {
        return diakzlv;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getSyskzlv() {
        return syskzlv;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setDiakzlv(String diakzlv) {
        this.diakzlv = diakzlv;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSyskzlv(String syskzlv) {
        this.syskzlv = syskzlv;
    }
}
