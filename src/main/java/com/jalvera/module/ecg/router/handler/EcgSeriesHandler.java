/*
 * Router action returning the device series stored under "key_current_series". The MAC lookup in
 * EcgMacHandler prefixes its own key with this same value.
 */
package com.jalvera.module.ecg.router.handler;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 获取当前心电设备Series
 */
public class EcgSeriesHandler extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        return PrefsUtil.getStringOrNull(context, "key_current_series");
    }
}
