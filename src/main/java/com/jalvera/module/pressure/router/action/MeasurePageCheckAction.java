/*
 * Answers whether a pressure measure page is showing by checking the activity that
 * AppActivityManager reports as current. The result is a Boolean: false when there is no current
 * activity or it is neither measure activity type, otherwise the value of that activity's
 * isMeasurePageShowing.
 */
package com.jalvera.module.pressure.router.action;

import android.app.Activity;
import android.content.Context;

import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.module.pressure.ui.measure.monitor.BDKPressureMeasureMonitorActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class MeasurePageCheckAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        // No current activity answers false rather than throwing.
        if (activity == null)
            return false;
        else {
            // true only when the top activity is a measure page that reports itself showing
            if (activity instanceof BDKPressureMeasureMonitorActivity) {
                BDKPressureMeasureMonitorActivity currentActivity = (BDKPressureMeasureMonitorActivity) activity;
                if (currentActivity != null && currentActivity.isMeasurePageShowing()) {
                    return true;
                }
            }
            // Checked separately from the monitor branch, which only returns when its page is
            // showing.
            if (activity instanceof BDKPressureMeasureSingleActivity) {
                BDKPressureMeasureSingleActivity currentActivity = (BDKPressureMeasureSingleActivity) activity;
                if (currentActivity != null && currentActivity.isMeasurePageShowing()) {
                    return true;
                }
            }
            // Reached for any other activity type, or when the measure page is not showing.
            return false;
        }
    }
}
