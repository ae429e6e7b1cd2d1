/*
 * Runs the base application setup, then registers each feature module's router providers so route
 * requests between modules can find their targets.
 */
package com.jalvera.sq;

import com.clj.router.Router;
import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.module.ecg.router.EcgRouteRegistry;
import com.jalvera.module.fetal.FetalModuleRegistry;
import com.jalvera.module.main.MainModuleRouter;
import com.jalvera.module.oxygen.OxygenModule;
import com.jalvera.module.pressure.PressureModuleRegistrar;
import com.jalvera.module.sugar.SugarRouter;

/**
 * 应用入口：运行BaseApplication的初始化，并注册各模块的路由
 */
public class SqApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // The base initialisation runs before any module is registered.
        super.onCreate();
        // 各模块路由注册
        MainModuleRouter.registerRouter();
        SugarRouter.register();
        // The ECG provider is registered directly under the provider name that route requests for
        // the ECG module use.
        Router.getInstance().registerProvider("com.jalvera.module.ecg", new EcgRouteRegistry());
        OxygenModule.register();
        FetalModuleRegistry.register();
        PressureModuleRegistrar.register();
    }
}
