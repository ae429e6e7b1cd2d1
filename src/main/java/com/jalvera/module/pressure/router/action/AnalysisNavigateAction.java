/*
 * Opens the manage activity with getAnalysis set to true; no getAlarm extra is sent, so that key
 * is absent.
 */
package com.jalvera.module.pressure.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class AnalysisNavigateAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent(context, BDKPressureManageActivity.class);
        intent.putExtra("getAnalysis", true);
        // Without FLAG_ACTIVITY_NEW_TASK, Android requires the context to be an Activity.
        context.startActivity(intent);

        return null;
    }
}
