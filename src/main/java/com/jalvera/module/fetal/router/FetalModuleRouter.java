/*
 * Registers this module's router actions by name. Other modules can then open the fetal main or
 * analysis screens, store a start date, or read the stored message count through the router.
 */
package com.jalvera.module.fetal.router;

import com.jalvera.module.fetal.router.action.FetalMsgCountAction;
import com.jalvera.module.fetal.router.action.NavigateFetalAnalysisAction;
import com.jalvera.module.fetal.router.action.NavigateFetalMainAction;
import com.jalvera.module.fetal.router.action.SetFetalStartDateAction;
import com.clj.router.RouterProvider;

public class FetalModuleRouter extends RouterProvider {
    @Override
    protected void registerActions() {
        registerAction("navigateFetalMain", new NavigateFetalMainAction());

        registerAction("navigateFetalAnalysis", new NavigateFetalAnalysisAction());
        registerAction("setFetalStartDate", new SetFetalStartDateAction());

        registerAction("getFetalMsgCount", new FetalMsgCountAction());
    }
}
