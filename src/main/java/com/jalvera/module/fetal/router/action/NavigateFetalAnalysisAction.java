/*
 * Router action that starts the fetal care activity from the given context with the boolean extra
 * getAnalysis set to true. It ignores the argument map and returns null.
 */
package com.jalvera.module.fetal.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.fetal.ui.care.BDKFetalCareActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class NavigateFetalAnalysisAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> map) {
        Intent intent = new Intent(context, BDKFetalCareActivity.class);
        intent.putExtra("getAnalysis", true);
        context.startActivity(intent);
        return null;
    }
}
