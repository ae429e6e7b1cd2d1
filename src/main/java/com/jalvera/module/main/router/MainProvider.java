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
import com.clj.router.c;

/**
 * Registers the actions this module offers to other modules through the router.
 */
public class MainProvider extends c {

    /**
     * The keys are plain strings matched by callers in other modules. Renaming one here without
     * changing those callers is not caught at compile time. "getSQUserId" and "getUserId" are
     * separate keys with separate actions.
     */
    @Override
    protected void a() {
        a("navigateBuyService", new HealthyBuyServiceEcgAction());
        a("navigateUserInfo", new UserInfoEditAction());
        a("getUserId", new UserIdAction());
        a("getUserName", new UsernameAction());
        a("checkUserInfoComplete", new MyInfoAction());
        a("getUserRegisterType", new UserTypeAction());
        a("getSQUserId", new SqUserIdAction());
        a("getECGPurchaseType", new EcgPurchaseTypeAction());
        a("getFetalPurchaseType", new FetalPurchaseTypeAction());

        a("buildAnalysisNotification", new SendNotificationAction());
        a("deliverPageByMain", new OpenMainPageAction());
    }
}
