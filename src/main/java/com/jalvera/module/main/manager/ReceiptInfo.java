package com.jalvera.module.main.manager;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;

/**
 * 收货人信息（姓名、手机号码、邮编、地址）
 */
public class ReceiptInfo {

    public static void saveReceiptInfo(Context context, String name, String phone, String code, String address) {
        PrefsUtil.putString(context, "receipt_name", name);
        PrefsUtil.putString(context, "receipt_phone", phone);
        PrefsUtil.putString(context, "receipt_code", code);
        PrefsUtil.putString(context, "receipt_address", address);
    }

    public static String getReceiptName(Context context) {
        return PrefsUtil.getString(context, "receipt_name", "");
    }

    public static String getReceiptPhone(Context context) {
        return PrefsUtil.getString(context, "receipt_phone", "");
    }

    public static String getReceiptCode(Context context) {
        return PrefsUtil.getString(context, "receipt_code", "");
    }

    public static String getReceiptAddress(Context context) {
        return PrefsUtil.getString(context, "receipt_address", "");
    }
}
