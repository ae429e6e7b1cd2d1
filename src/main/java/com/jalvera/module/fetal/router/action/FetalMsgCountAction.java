/*
 * Router action that returns the fetal message count stored in preferences for the given userId,
 * defaulting to 0.
 */
package com.jalvera.module.fetal.router.action;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

public class FetalMsgCountAction extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> map) {
        //获取消息数量
        String userId = (String) map.get("userId");
        // The key appends userId, so each user keeps a separate count. A missing userId appends
        // "null".
        int fetalMsgCount = PrefsUtil.getInt(context, "key_fetal_msg_count" + userId, 0);
        return fetalMsgCount;
    }
}
