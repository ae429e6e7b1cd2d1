// Stand-in for com.clj.router.RouterResponse: whether the action ran, and its result.
package com.clj.router;

public class RouterResponse {
    private final boolean success;
    private final Object data;

    RouterResponse(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
