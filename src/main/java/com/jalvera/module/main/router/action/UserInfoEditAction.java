/*
 * Starts BDKAccountUserInfoEditActivity and returns null, ignoring params; because no new-task
 * flag is set, the caller's context should be an Activity.
 */
package com.jalvera.module.main.router.action;

import android.content.Context;
import android.content.Intent;

import com.jalvera.module.main.ui.account.user.edit.BDKAccountUserInfoEditActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class UserInfoEditAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        Intent intent = new Intent(context, BDKAccountUserInfoEditActivity.class);
        context.startActivity(intent);

        return null;
    }

}
