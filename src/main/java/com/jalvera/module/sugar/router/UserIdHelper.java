/*
 * Asks the main module through the router for the signed-in user's id.
 */
package com.jalvera.module.sugar.router;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;
import com.jalvera.lib.common.base.BaseActivity;

/**
 * 从主模块获取当前登录用户id，取不到时为空字符串
 */
public class UserIdHelper {
    public static String getUserId(BaseActivity activity) {
        RouterResponse result = Router.getInstance().route(activity,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("getUserId"));
        // A null response or a failed route gives the empty string. A successful response's data
        // is cast to String, and null data is returned as null.
        return (result != null && result.isSuccess()) ? (String) result.getData() : "";
    }
}
