/*
 * Reads and updates the purchase-type strings saved under two preference keys, which
 * UserPrefs.login also writes; both read as "0" when unset.
 */
package com.jalvera.module.main.manager;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;

/**
 * 用户可购买的服务类型（登录时保存）
 * 心电："0"不可购买，"1"可购买
 * 胎心："0"不可购买，"1"按次服务，"2"设备套餐（包月），"3"租赁套餐（包月）
 */
public class PurchaseType {

    private static final String KEY_ECG = "ecg_purchase_type";
    private static final String KEY_FETAL = "fetal_purchase_type";

    public static String getEcgPurchaseType(Context context) {
        return PrefsUtil.getString(context, KEY_ECG, "0");
    }

    public static String getFetalPurchaseType(Context context) {
        return PrefsUtil.getString(context, KEY_FETAL, "0");
    }

    /**
     * 支付成功后更新购买类型
     *
     * @param isService true是服务（胎心服务1-3，心电服务0，购买类型不变），false是设备
     * @param type      设备：1购买心电宝，2购买胎心宝，3购买设备套餐，4租赁设备套餐
     */
    public static void updatePurchaseTypes(Context context, boolean isService, int type) {
        // Service purchases leave the stored types unchanged.
        if (isService) {
            return;
        }
        if (type == 1) {
            PrefsUtil.putString(context, KEY_ECG, "1");
        } else {
            // Any device type other than 1 is stored minus one as the fetal value: 2 becomes "1",
            // 3 becomes "2", 4 becomes "3".
            PrefsUtil.putString(context, KEY_FETAL, String.valueOf(type - 1));
        }
    }
}
