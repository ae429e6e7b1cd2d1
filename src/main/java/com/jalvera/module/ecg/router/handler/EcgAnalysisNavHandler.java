/*
 * Router action that opens BDKEcgMeasureActivity with the boolean extra "getAnalysis" set to true,
 * and returns null as its result.
 */
package com.jalvera.module.ecg.router.handler;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 导航 - 心电智能分析
 */
public class EcgAnalysisNavHandler extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent(context, BDKEcgMeasureActivity.class);
        intent.putExtra("getAnalysis", true);
        context.startActivity(intent);
        return null;
    }
}
