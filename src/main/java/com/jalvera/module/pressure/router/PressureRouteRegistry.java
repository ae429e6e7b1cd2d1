/*
 * Registers this module's router actions under string names so other modules can invoke them by
 * name. Each key must match the action string callers pass; renaming one breaks those callers.
 */
package com.jalvera.module.pressure.router;

import com.jalvera.module.pressure.router.action.AlarmNavigateAction;
import com.jalvera.module.pressure.router.action.AnalysisNavigateAction;
import com.jalvera.module.pressure.router.action.MainNavigateAction;
import com.jalvera.module.pressure.router.action.MeasurePageCheckAction;
import com.jalvera.module.pressure.router.action.PressureMsgCountAction;
import com.jalvera.module.pressure.router.action.SetStartDateAction;
import com.clj.router.RouterProvider;

public class PressureRouteRegistry extends RouterProvider {
    @Override
    protected void registerActions() {
        // The first three actions open activities; the last three answer queries or store a value.
        registerAction("navigatePressureMain", new MainNavigateAction());
        registerAction("navigatePressureAnalysis", new AnalysisNavigateAction());
        registerAction("navigatePressureAlarm", new AlarmNavigateAction());

        // Returns whether a measure page shows; the next two save a start date and read a message
        // count.
        registerAction("judgePressureMeasurePage", new MeasurePageCheckAction());
        registerAction("setPressureStartDate", new SetStartDateAction());
        registerAction("getPressureMsgCount", new PressureMsgCountAction());
    }
}
