package com.jalvera.module.ecg.router.handler;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 获取当前心电设备MAC
 */
public class EcgMacHandler extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        // Returns the stored current MAC as read, with no default supplied.
        return PrefsUtil.getStringOrNull(context, "key_current_mac");
    }
}
