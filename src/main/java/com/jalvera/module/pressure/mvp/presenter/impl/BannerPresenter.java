/*
 * Supplies banner image resource ids to an IntegerListCallback view; the ids are a fixed list, not
 * loaded from anywhere.
 */
package com.jalvera.module.pressure.mvp.presenter.impl;

import android.content.Context;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.callback.IntegerListCallback;

import java.util.ArrayList;
import java.util.List;

public class BannerPresenter implements BasePresenter<IntegerListCallback> {
    private Context context = null;
    private IntegerListCallback view = null;

    public BannerPresenter(Context context, IntegerListCallback view) {
        this.context = context;
        setView(view);
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setView(IntegerListCallback view) {
        this.view = view;
    }

    /**
     * Builds a new list of three mipmap ids on each call, in display order, and needs an attached
     * view, since detachView leaves the field null.
     */
    @Override
    public void loadData() {
        List<Integer> banners = new ArrayList<>();
        banners.add(R.mipmap.bdk_pressure_main_banner_1);
        banners.add(R.mipmap.bdk_pressure_main_banner_2);
        banners.add(R.mipmap.bdk_pressure_main_banner_3);
        view.onIntegerListReady(banners);
    }
}
