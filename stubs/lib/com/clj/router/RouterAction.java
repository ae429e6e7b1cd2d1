// Stand-in for com.clj.router.RouterAction: one named action a provider offers.
package com.clj.router;

import android.content.Context;

import java.util.HashMap;

public abstract class RouterAction {
    public abstract Object invoke(Context context, HashMap<String, Object> params);
}
