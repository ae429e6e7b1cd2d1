/*
 * A single process-wide slot that passes ECG data between screens: one page sets it before
 * starting the next activity, which reads it back.
 */
package com.jalvera.module.ecg.data;

/**
 * 把收到的心电数据交给结果页面
 */
public class BDKEcgDataHolder {
    private static final BDKEcgDataHolder instance = new BDKEcgDataHolder();
    private String data;

    public static BDKEcgDataHolder getInstance() {
        return instance;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
