/*
 * Registers this module's route provider with the shared Router under the module's package name,
 * through one static call.
 */
package com.jalvera.module.pressure;

import com.jalvera.module.pressure.router.PressureRouteRegistry;
import com.clj.router.Router;

public class PressureModuleRegistrar {

    public static void register() {
        Router.getInstance().registerProvider("com.jalvera.module.pressure", new PressureRouteRegistry());
    }
}
