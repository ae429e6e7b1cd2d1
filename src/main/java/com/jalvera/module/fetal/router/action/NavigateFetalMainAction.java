/*
 * Router action that starts the fetal main activity from the given context. It ignores the
 * argument map and returns null, so callers get no result.
 */
package com.jalvera.module.fetal.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.fetal.ui.BDKFetalMainActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class NavigateFetalMainAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> map) {
        Intent intent = new Intent(context, BDKFetalMainActivity.class);
        context.startActivity(intent);
        return null;
    }
}
