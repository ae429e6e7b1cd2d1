/*
 * Registers a new FetalModuleRouter with the shared Router under the key
 * "com.jalvera.module.fetal".
 */
package com.jalvera.module.fetal;

import com.jalvera.module.fetal.router.FetalModuleRouter;
import com.clj.router.Router;

/** 胎心场景注册表. */
public class FetalModuleRegistry {

    /** 注册主路由. */
    public static void register() {
        Router.getInstance().registerProvider("com.jalvera.module.fetal", new FetalModuleRouter());
    }

}
