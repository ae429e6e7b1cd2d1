/*
 * Stores and reads four shipping contact fields in preferences, each key suffixed with the current
 * user id so different users on one device keep separate entries. Getters return an empty string
 * when nothing is saved.
 */
package com.jalvera.module.main.manager;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;

/**
 * 收货人信息（姓名、手机号码、邮编、地址），按用户保存
 */
public class ReceiptInfo {

    public static void saveReceiptInfo(Context context, String name, String phone, String code, String address) {
        PrefsUtil.putString(context, key(context, "receipt_name"), name);
        PrefsUtil.putString(context, key(context, "receipt_phone"), phone);
        PrefsUtil.putString(context, key(context, "receipt_code"), code);
        PrefsUtil.putString(context, key(context, "receipt_address"), address);
    }

    public static String getReceiptName(Context context) {
        return PrefsUtil.getString(context, key(context, "receipt_name"), "");
    }

    public static String getReceiptPhone(Context context) {
        return PrefsUtil.getString(context, key(context, "receipt_phone"), "");
    }

    public static String getReceiptCode(Context context) {
        return PrefsUtil.getString(context, key(context, "receipt_code"), "");
    }

    public static String getReceiptAddress(Context context) {
        return PrefsUtil.getString(context, key(context, "receipt_address"), "");
    }

    /**
     * The user id is read on every call, so data saved under one login cannot be seen after
     * switching to another.
     */
    private static String key(Context context, String name) {
        return name + "_" + UserPrefs.getUserId(context);
    }
}
