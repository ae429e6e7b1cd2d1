/*
 * Keeps the logged-in user's identity and purchase flags in preferences under fixed keys. login
 * writes them all at once, and logout overwrites them with blank defaults. Login state is derived
 * rather than stored: a non-empty user_id means logged in. PurchaseType reads the same purchase
 * keys, and ReceiptInfo and HealthyServiceManager build per-user keys from user_id, so renaming a
 * key affects them too.
 */
package com.jalvera.module.main.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.lib.common.util.PrefsUtil;

/**
 * 登录用户信息，登录时由BDKAccountUserLoginActivity保存，与路由action读同一组key
 */
public class UserPrefs {

    public static String getUserId(Context context) {
        return PrefsUtil.getString(context, "user_id", "");
    }

    public static String getUsername(Context context) {
        return PrefsUtil.getString(context, "username", "");
    }

    public static String getSqUserId(Context context) {
        return PrefsUtil.getString(context, "sq_user_id", "");
    }

    /**
     * "1"：自购用户
     */
    public static String getUserType(Context context) {
        return PrefsUtil.getString(context, "user_type", "0");
    }

    /**
     * "1"：男
     */
    public static String getUserSex(Context context) {
        return PrefsUtil.getString(context, "user_sex", "");
    }

    public static boolean isLoggedIn(Context context) {
        // Any non-empty id counts, which is why logout writes an empty user_id instead of removing
        // the key.
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static boolean isLogin(Context context) {
        // Gives the same result as isLoggedIn under another name.
        return isLoggedIn(context);
    }

    /**
     * 保存登录返回的用户信息
     */
    public static void login(Context context, String userId, String username, String userType, String sqUserId,
                             String ecgPurchaseType, String fetalPurchaseType, boolean infoCompleted, String sex) {
        PrefsUtil.putString(context, "user_id", userId);
        PrefsUtil.putString(context, "username", username);
        PrefsUtil.putString(context, "user_type", userType);
        PrefsUtil.putString(context, "sq_user_id", sqUserId);
        PrefsUtil.putString(context, "ecg_purchase_type", ecgPurchaseType);
        PrefsUtil.putString(context, "fetal_purchase_type", fetalPurchaseType);
        // The infoCompleted flag is stored under the key myinfor.
        PrefsUtil.putBoolean(context, "myinfor", infoCompleted);
        PrefsUtil.putString(context, "user_sex", sex);
        // The push alias follows the user id, so logout passes its empty id here as well.
        JPushUtils.setAlias(context, userId);
    }

    /**
     * 退出登录，清除用户信息
     */
    public static void logout(Context context) {
        // Reuses login with blank values; user_type and both purchase types become "0", matching
        // their getters' defaults.
        login(context, "", "", "0", "", "0", "0", false, "");
    }
}
