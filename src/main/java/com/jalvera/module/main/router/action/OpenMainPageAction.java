/*
 * Opens BDKMainActivity, forwarding the router's type and param_int values as int extras.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.main.ui.BDKMainActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 功能：打开主页面
 */

public class OpenMainPageAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        // A missing key unboxes null and throws NullPointerException; a non-Integer value throws
        // ClassCastException.
        int type = (int) mParams.get("type");
        int param_int = (int) mParams.get("param_int");


        Intent intent = new Intent();
        intent.setClass(context, BDKMainActivity.class);
        // Required because the start goes through the application context, which is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_deliver_page_type", type);
        intent.putExtra("key_deliver_page_param_int", param_int);
        context.getApplicationContext().startActivity(intent);
        return null;
    }

}
