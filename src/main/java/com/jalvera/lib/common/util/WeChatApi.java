/*
 * Caches one registered WeChat api. getInstance builds a new one whenever none exists or a
 * different app id is asked for, creating it from the application context and registering the app
 * id; otherwise it returns the cached one.
 */
package com.jalvera.lib.common.util;

import com.jalvera.lib.common.base.BaseApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信api：按appId创建并注册一次，之后复用
 */
public class WeChatApi {
    private static WeChatApi instance;
    private final String appId;
    private final IWXAPI api;

    private WeChatApi(String appId) {
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(BaseApplication.getContext(), appId, true);
        api.registerApp(appId);
    }

    public static synchronized WeChatApi getInstance(String appId) {
        if (instance == null || !instance.appId.equals(appId)) instance = new WeChatApi(appId);
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }
}
