/*
 * Registers this module's six router actions under string names, so other modules can open ECG
 * screens or read ECG state through the router without depending on these classes. The names are
 * the keys callers pass, so renaming one breaks its callers.
 */
package com.jalvera.module.ecg.router;

import com.jalvera.module.ecg.router.handler.EcgAnalysisNavHandler;
import com.jalvera.module.ecg.router.handler.EcgMacHandler;
import com.jalvera.module.ecg.router.handler.EcgMainNavHandler;
import com.jalvera.module.ecg.router.handler.EcgMeasurePageJudge;
import com.jalvera.module.ecg.router.handler.EcgMsgCountHandler;
import com.jalvera.module.ecg.router.handler.EcgSeriesHandler;
import com.clj.router.RouterProvider;

/**
 * ECG 模块路由注册
 *
 * 注册当前模块提供的路由，供跨模块调用
 */
public class EcgRouteRegistry extends RouterProvider {
    @Override
    protected void registerActions() {
        registerAction("navigateEcgMain", new EcgMainNavHandler());
        registerAction("navigateEcgAnalysis", new EcgAnalysisNavHandler());
        registerAction("judgeEcgMeasurePage", new EcgMeasurePageJudge());
        registerAction("getEcgMsgCount", new EcgMsgCountHandler());
        registerAction("getLastEcgSeries", new EcgSeriesHandler());
        registerAction("getLastEcgMac", new EcgMacHandler());
    }
}
