/*
 * Registers a MainRouteTable with the shared Router singleton, keyed by this module's package
 * name, so the module's routes can be resolved.
 */
package com.jalvera.module.main;

import com.jalvera.module.main.router.MainRouteTable;

/**
 * 主页面模块路由表注册类
 */
public class MainModuleRouter {
    public static void registerRouter() {
        com.clj.router.Router.getInstance().registerProvider("com.jalvera.module.main", new MainRouteTable());
    }
}
