/*
 * Router action that opens BDKEcgMainActivity from the caller's Context, ignoring any parameters,
 * and returns null since navigation has no result.
 */
package com.jalvera.module.ecg.router.handler;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.ecg.ui.BDKEcgMainActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 导航 - 心电首页
 */
public class EcgMainNavHandler extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent(context, BDKEcgMainActivity.class);
        context.startActivity(intent);
        return null;
    }
}
