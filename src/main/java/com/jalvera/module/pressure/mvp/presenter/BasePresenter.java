/*
 * Shared presenter contract: loadData delivers results to the view, and detachView drops it.
 */
package com.jalvera.module.pressure.mvp.presenter;

public interface BasePresenter<V> {

    void loadData();

    void detachView();
}
