/*
 * Returns what PrefsUtil.getValue gives for "username", with no fallback argument; params are
 * ignored.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 功能：读取username
 */

public class UsernameAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        return PrefsUtil.getValue(context, "username");
    }

}
