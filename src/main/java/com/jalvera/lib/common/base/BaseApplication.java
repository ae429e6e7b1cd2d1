/*
 * Application base that stores itself in a static field in onCreate, then initializes logging,
 * toasts, OkGo networking, BLE, push, LeakCanary, Bugly crash reporting and Umeng statistics in
 * that order. getContext and getRefWatcher read that static field, so they work only after
 * onCreate has run.
 */
package com.jalvera.lib.common.base;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.RefWatcher;
import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.widget.ToastManager;
import com.clj.fastble.BleManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

/**
 * application基类
 */
public abstract class BaseApplication extends Application {

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has stored the instance.
        return instance.getApplicationContext();
    }

    public static RefWatcher getRefWatcher() {
        // Null when running in the LeakCanary analyzer process, because install is skipped there.
        // BaseFragment.onDestroy calls watch on this value.
        return instance.refWatcher;
    }

    // 上下文
    private static BaseApplication instance;

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the following init steps call getContext.
        instance = this;

        // log初始化
        LogUtils.init(DisplayUtils.getDeviceId(getContext()));

        // toast初始化
        ToastManager.getInstance().init(getContext());

        // okgo初始化，三项超时均为30000毫秒
        OkGo.init(this);
        // Responses are not cached.
        OkGo.getInstance()
                .setConnectTimeout(30000L)
                .setReadTimeOut(30000L)
                .setWriteTimeOut(30000L)
                .setCacheMode(CacheMode.NO_CACHE)
                .setRetryCount(2);

        // 蓝牙初始化
        BleManager.getInstance().init(this);
        // FastBle reconnects up to 2 times at 5000 ms intervals, and BLE operations time out after
        // 5000 ms.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(2, 5000L)
                .setOperateTimeout(5000);

        // 推送初始化
        JPushUtils.init(this);

        // 条件满足时创建refWatcher
        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) refWatcher = com.squareup.leakcanary.LeakCanary.install(this);

        // bugly崩溃上报初始化
        CrashReport.initCrashReport(getContext());

        // 友盟统计sdk初始化
        UMConfigure.init(getContext(), null, null, 1, null);
    }
}
