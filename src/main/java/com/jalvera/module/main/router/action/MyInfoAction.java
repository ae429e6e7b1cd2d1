/*
 * Returns the boolean PrefsUtil holds under "myinfor", passing false as the fallback; params are
 * ignored.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class MyInfoAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        return PrefsUtil.getBoolean(context, "myinfor", false);
    }

}
