// Stand-in for com.clj.router.RouterRequest: names a provider, an action and the data handed to it.
package com.clj.router;

import java.util.HashMap;

public class RouterRequest {
    String provider;
    String action;
    final HashMap<String, Object> data = new HashMap<>();

    public static RouterRequest obtain() {
        return new RouterRequest();
    }

    public RouterRequest provider(String provider) {
        this.provider = provider;
        return this;
    }

    public RouterRequest action(String action) {
        this.action = action;
        return this;
    }

    public RouterRequest data(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
