/*
 * Registers the sugar module's single router action, which opens the glucose measuring activity
 * from the caller's context.
 */
package com.jalvera.module.sugar.router;

import android.content.Context;
import android.content.Intent;

import com.clj.router.RouterAction;
import com.clj.router.RouterProvider;
import com.jalvera.module.sugar.ui.BDKSugarMeasureActivity;

import java.util.HashMap;

/**
 * 血糖模块对外的路由：navigateSugarMain打开血糖测量页面
 */
public class SugarRouteRegistry extends RouterProvider {
    @Override
    protected void registerActions() {
        registerAction("navigateSugarMain", new RouterAction() {
            @Override
            public Object invoke(Context context, HashMap<String, Object> data) {
                context.startActivity(new Intent(context, BDKSugarMeasureActivity.class));
                // The action returns no data to the router caller.
                return null;
            }
        });
    }
}
