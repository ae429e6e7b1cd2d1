package com.jalvera.module.fetal.prefs;

import com.jalvera.module.fetal.router.action.FetalMsgCountAction;
import com.jalvera.module.fetal.router.action.NavigateFetalAnalysisAction;
import com.jalvera.module.fetal.router.action.NavigateFetalMainAction;
import com.jalvera.module.fetal.router.action.SetFetalStartDateAction;
import com.clj.router.c;

public class FetalModuleRegistry extends c {
    @Override
    protected void a() {
        // These strings are the only link between a name and its action, so a rename must be
        // matched wherever the name is sent.
        a("navigateFetalMain", new NavigateFetalMainAction());

        a("navigateFetalAnalysis", new NavigateFetalAnalysisAction());
        a("setFetalStartDate", new SetFetalStartDateAction());

        a("getFetalMsgCount", new FetalMsgCountAction());
    }
}
