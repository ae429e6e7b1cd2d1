/*
 * Looks up the current user id. Debug builds get a fixed value; otherwise a getUserId request is
 * routed to the com.jalvera.module.main provider. A null or unsuccessful response leaves the
 * result null, so callers must handle null.
 */
package com.jalvera.module.oxygen.router;

import android.content.Context;

import com.jalvera.lib.common.AppConfig;
import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

public class UserIdProvider {

    public static String getUserId(Context context) {
        String userId = null;
        if (AppConfig.isDebug) {
            userId = "8170";
        } else {
            RouterResponse result = Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main").action("getUserId"));
            if (result != null && result.isSuccess()) {
                userId = (String) result.getData();
            }
        }
        return userId;
    }
}
