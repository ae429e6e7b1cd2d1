/*
 * Router action reporting, as a Boolean, whether the foreground activity tracked by
 * AppActivityManager is the ECG measure screen with measure state 0. Any other activity, or none
 * at all, yields false.
 */
package com.jalvera.module.ecg.router.handler;

import android.app.Activity;
import android.content.Context;

import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 判断是否在心电测量页面（初始状态）
 */
public class EcgMeasurePageJudge extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        Activity curActivity = AppActivityManager.getInstance().getCurrentActivity();
        if (curActivity != null && curActivity instanceof BDKEcgMeasureActivity) {
            BDKEcgMeasureActivity act = (BDKEcgMeasureActivity) curActivity;
            return (act != null && act.getMeasureState() == 0);
        }
        return false;
    }
}
