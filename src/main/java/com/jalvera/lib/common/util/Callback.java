/*
 * Stateless interface; implementers get each permission's outcome, identified by its name string.
 */
package com.jalvera.lib.common.util;

/**
 * 权限申请回调：逐个权限回调成功或失败，无结果时回调onComplete
 */
public interface Callback {
    void onSuccess(String permission);

    void onError(String permission);

    void onComplete();
}
