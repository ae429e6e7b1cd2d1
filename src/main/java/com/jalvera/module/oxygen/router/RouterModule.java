/*
 * Maps the navigateOxygenMain action to MeasureActivityAction for this module's router provider.
 */
package com.jalvera.module.oxygen.router;

import com.jalvera.module.oxygen.router.action.MeasureActivityAction;
import com.clj.router.RouterProvider;

public class RouterModule extends RouterProvider {

    @Override
    protected void registerActions() {
        registerAction("navigateOxygenMain", new MeasureActivityAction());
    }
}
