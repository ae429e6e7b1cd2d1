/*
 * Returns the string PrefsUtil holds under "sq_user_id", passing an empty string as the fallback;
 * params are not read.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 功能：读取sq user id
 */

public class SqUserIdAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        return PrefsUtil.getString(context, "sq_user_id", "");
    }

}
