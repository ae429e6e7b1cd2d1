// Stand-in for com.clj.router.RouterProvider: a module's table of named actions.
package com.clj.router;

import java.util.HashMap;

public abstract class RouterProvider {
    final HashMap<String, RouterAction> actions = new HashMap<>();

    protected abstract void registerActions();

    protected void registerAction(String name, RouterAction action) {
        actions.put(name, action);
    }
}
