/*
 * Router action that stores the "date" value as a string preference. The key is the "userId" value
 * plus a fixed suffix, so each user keeps one start date. It returns null.
 */
package com.jalvera.module.fetal.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class SetFetalStartDateAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> hashMap) {
        String userId = (String) hashMap.get("userId");
        String startDate = (String) hashMap.get("date");
        PrefsUtil.putString(context, userId + "_txb_start_date", startDate);
        return null;
    }
}
