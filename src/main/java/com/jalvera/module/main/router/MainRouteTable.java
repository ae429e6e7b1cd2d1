/*
 * Registers this module's router actions. Each registration maps a string name, which other
 * modules send with a request, to the action object that serves that request.
 */
package com.jalvera.module.main.router;

import com.jalvera.module.main.router.action.EcgPurchaseTypeAction;
import com.jalvera.module.main.router.action.FetalPurchaseTypeAction;
import com.jalvera.module.main.router.action.HealthyBuyServiceEcgAction;
import com.jalvera.module.main.router.action.MyInfoAction;
import com.jalvera.module.main.router.action.OpenMainPageAction;
import com.jalvera.module.main.router.action.SendNotificationAction;
import com.jalvera.module.main.router.action.SqUserIdAction;
import com.jalvera.module.main.router.action.UserIdAction;
import com.jalvera.module.main.router.action.UserInfoEditAction;
import com.jalvera.module.main.router.action.UserTypeAction;
import com.jalvera.module.main.router.action.UsernameAction;
import com.clj.router.RouterProvider;

/**
 * Registers the actions this module offers to other modules through the router.
 */
public class MainRouteTable extends RouterProvider {

    @Override
    protected void registerActions() {
        // Each name must match exactly the action string that callers put in their requests, as
        // RouteNavigator does for other modules' providers. One action instance is created per
        // registration here.
        registerAction("navigateBuyService", new HealthyBuyServiceEcgAction());
        registerAction("navigateUserInfo", new UserInfoEditAction());
        registerAction("getUserId", new UserIdAction());
        registerAction("getUserName", new UsernameAction());
        registerAction("checkUserInfoComplete", new MyInfoAction());
        registerAction("getUserRegisterType", new UserTypeAction());
        registerAction("getSQUserId", new SqUserIdAction());
        registerAction("getECGPurchaseType", new EcgPurchaseTypeAction());
        registerAction("getFetalPurchaseType", new FetalPurchaseTypeAction());

        // Besides the navigation and user-data actions above, this module also serves building a
        // notification and opening pages inside the main module.
        registerAction("buildAnalysisNotification", new SendNotificationAction());
        registerAction("deliverPageByMain", new OpenMainPageAction());
    }
}
