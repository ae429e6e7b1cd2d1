/*
 * Answers a router call with the string PrefsUtil holds under "ecg_purchase_type", passing "0" as
 * the fallback; params are not read.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 功能：读取ecg purchase type
 */

public class EcgPurchaseTypeAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        return PrefsUtil.getString(context, "ecg_purchase_type", "0");
    }

}
