/*
 * Saves a start date string in preferences under the user id followed by _xyb_start_date,
 * returning null.
 */
package com.jalvera.module.pressure.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class SetStartDateAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        String userId = (String) params.get("userId");
        String startDate = (String) params.get("date");
        // Stored as given, unparsed; a later call for the same user overwrites it.
        PrefsUtil.putString(context, userId + "_xyb_start_date", startDate);

        return null;
    }
}
