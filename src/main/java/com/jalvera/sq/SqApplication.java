package com.jalvera.sq;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.module.fetal.FetalModuleRegistry;
import com.jalvera.module.main.MainModuleRouter;

/**
 * 应用入口：运行BaseApplication的初始化，并注册各模块的路由
 */
public class SqApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 各模块路由注册，模块并入构建时在此加入一行
        MainModuleRouter.registerRouter();
        FetalModuleRegistry.register();
    }
}
