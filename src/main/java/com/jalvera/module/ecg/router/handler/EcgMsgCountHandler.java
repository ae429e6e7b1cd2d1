/*
 * Router action returning the stored ECG message count for the "userId" parameter. The count is
 * read from preferences under "key_ecg_msg_count" plus that ID, with 0 when unset.
 */
package com.jalvera.module.ecg.router.handler;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 获取心电消息条数
 */
public class EcgMsgCountHandler extends RouterAction {
    @Override
    public Object invoke(Context context, HashMap<String, Object> params) {
        String userId = (String) params.get("userId");
        return PrefsUtil.getInt(context, "key_ecg_msg_count" + userId, 0);
    }
}
