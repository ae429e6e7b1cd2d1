/*
 * Groups one result: an int result code, a msg string, and two arrays, one of
 * BDKCircleFamilyGroupData and one of BDKCircleFamilyGroupMessageData, whose elements both carry
 * family_id and family_name.
 */
package com.jalvera.module.main.data;

/**
 * 描述：家庭圈
 */

public class BDKCircleFamilyData {

    private String msg;
    private BDKCircleFamilyGroupData[] familydata;
    private BDKCircleFamilyGroupMessageData[] messagedata;
    private int result;

    /**
     * Returns the stored array itself, not a copy, so a caller's edits change this object; either
     * array is null until set.
     */
    public BDKCircleFamilyGroupData[] getFamilydata() {
        return familydata;
    }

    public BDKCircleFamilyGroupMessageData[] getMessagedata() {
        return messagedata;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setFamilydata(BDKCircleFamilyGroupData[] familydata) {
        this.familydata = familydata;
    }

    public void setMessagedata(BDKCircleFamilyGroupMessageData[] messagedata) {
        this.messagedata = messagedata;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
