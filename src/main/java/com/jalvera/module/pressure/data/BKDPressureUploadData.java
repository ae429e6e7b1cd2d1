/*
 * Read-only holder for the upload reply's result code and message.
 */
package com.jalvera.module.pressure.data;

/**
 * 动态监护数据上传（bp_dynamic_upload.jsp）的回复：result为1表示成功，msg为提示
 */
public class BKDPressureUploadData {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
