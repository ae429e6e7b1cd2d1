/*
 * Opens the manage activity in alarm mode, passing the caller's alarmType on as an extra.
 */
package com.jalvera.module.pressure.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class AlarmNavigateAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        // Unboxing throws NullPointerException if alarmType is missing and ClassCastException if
        // it is not an Integer.
        int alarmType = (int) params.get("alarmType");
        Intent intent = new Intent(context, BDKPressureManageActivity.class);
        intent.putExtra("getAnalysis", false);
        intent.putExtra("getAlarm", true);
        intent.putExtra("alarmType", alarmType);
        context.startActivity(intent);

        return null;
    }
}
