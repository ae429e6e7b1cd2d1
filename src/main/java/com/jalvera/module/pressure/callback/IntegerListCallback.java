/*
 * Callback that delivers a list of Integer values once it is ready.
 */
package com.jalvera.module.pressure.callback;

import java.util.List;

public interface IntegerListCallback {
    void onIntegerListReady(List<Integer> integerList);
}
