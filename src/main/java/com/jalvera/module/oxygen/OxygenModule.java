/*
 * Registers RouterModule with the shared Router under the key com.jalvera.module.oxygen, so routed
 * requests to that key reach this module's actions.
 */
package com.jalvera.module.oxygen;

import com.jalvera.module.oxygen.router.RouterModule;
import com.clj.router.Router;

public class OxygenModule {

    public static void register() {
        Router.getInstance().registerProvider("com.jalvera.module.oxygen", new RouterModule());
    }
}
