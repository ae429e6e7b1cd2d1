/*
 * Starts the pressure main activity with no extras, ignoring params and returning null.
 */
package com.jalvera.module.pressure.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class MainNavigateAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent(context, BDKPressueMainActivity.class);
        // Without FLAG_ACTIVITY_NEW_TASK, the context must be an Activity.
        context.startActivity(intent);

        return null;
    }
}
