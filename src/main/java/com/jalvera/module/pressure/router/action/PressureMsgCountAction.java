/*
 * Returns a user's stored message count from preferences, under a key made by appending the user
 * id, defaulting to 0.
 */
package com.jalvera.module.pressure.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class PressureMsgCountAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        // A missing userId concatenates as the text "null", so that literal key is read.
        return PrefsUtil.getInt(context,
                "key_pressure_msg_count" + (String) params.get("userId"), 0);
    }
}
