// Stand-in for the module router com.clj.router.Router: providers register named actions;
// route() runs the action a request names and answers with its result.
package com.clj.router;

import android.content.Context;

import java.util.HashMap;

public class Router {
    private static final Router INSTANCE = new Router();
    private final HashMap<String, RouterProvider> providers = new HashMap<>();

    public static Router getInstance() {
        return INSTANCE;
    }

    public synchronized void registerProvider(String name, RouterProvider provider) {
        provider.registerActions();
        providers.put(name, provider);
    }

    public RouterResponse route(Context context, RouterRequest request) {
        RouterProvider provider;
        synchronized (this) {
            provider = providers.get(request.provider);
        }
        RouterAction action = provider == null ? null : provider.actions.get(request.action);
        if (action == null) return new RouterResponse(false, null);
        return new RouterResponse(true, action.invoke(context, request.data));
    }
}
