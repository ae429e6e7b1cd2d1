/*
 * Opens BDKOxygenMeasureActivity when the router invokes navigateOxygenMain. The args map is
 * ignored, no flags or extras are added, and the action returns null.
 */
package com.jalvera.module.oxygen.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.oxygen.ui.BDKOxygenMeasureActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class MeasureActivityAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> args) {

        Intent intent = new Intent(context, BDKOxygenMeasureActivity.class);
        context.startActivity(intent);
        return null;
    }
}
