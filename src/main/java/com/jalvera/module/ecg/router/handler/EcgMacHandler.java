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
        // The MAC is stored under its series: the last series' MAC, null when none is stored.
        return PrefsUtil.getStringOrNull(context, PrefsUtil.getStringOrNull(context, "key_current_series") + "key_current_mac");
    }
}
