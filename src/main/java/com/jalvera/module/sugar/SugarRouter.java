/*
 * Registers the sugar module's route provider with the shared router under the module's package
 * name.
 */
package com.jalvera.module.sugar;

import com.jalvera.module.sugar.router.SugarRouteRegistry;

public class SugarRouter {
    public static void register() {
        com.clj.router.Router.getInstance().registerProvider("com.jalvera.module.sugar", new SugarRouteRegistry());
    }
}
