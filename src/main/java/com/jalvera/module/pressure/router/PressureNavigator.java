/*
 * Static helpers that reach another module through the router by provider and action names. One
 * asks it for the current user id; the other two send a page delivery request and a notification
 * request, passing their arguments as named data entries. Each call builds a fresh request from
 * the given Context.
 */
package com.jalvera.module.pressure.router;

import android.content.Context;

import com.jalvera.lib.common.AppConfig;
import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

public class PressureNavigator {

    public static String getUserId(Context context) {
        String userId;
        // fixed user id while the debug flag is set
        if (AppConfig.isDebug)
            userId = "8170";
        else {
            // Only reached when the debug flag is off; the main module must handle getUserId.
            RouterResponse response = Router.getInstance().route(context, RouterRequest.obtain()
                    .provider("com.jalvera.module.main")
                    .action("getUserId"));
            // A null or unsuccessful response yields a null id, so callers must handle null; the
            // cast throws ClassCastException if the data is not a String.
            userId = (response == null || !response.isSuccess()) ? null : (String) response.getData();
        }
        return userId;
    }

    public static void deliverPageByMain(Context context, int msg_type, int param) {
        // The response is discarded, so the caller learns nothing of whether delivery happened.
        Router.getInstance().route(context, RouterRequest.obtain()
                .provider("com.jalvera.module.main")
                .action("deliverPageByMain")
                .data("type", msg_type)
                .data("param_int", param)
        );
    }

    public static void buildAnalysisNotification(Context context, int msg_type, String msg_content, String title, int notification_id) {
        Router.getInstance().route(context, RouterRequest.obtain()
                .provider("com.jalvera.module.main")
                .action("buildAnalysisNotification")
                .data("msg_type", msg_type)
                .data("msg_content", msg_content)
                .data("notification_title", title)
                .data("notification_id", notification_id)
        );
    }
}
