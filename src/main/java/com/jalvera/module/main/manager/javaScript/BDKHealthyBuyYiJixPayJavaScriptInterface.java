/*
 * Gives WebView page script two methods: opreate shows a toast saying the payment succeeded and
 * then finishes BaseWebViewActivity, while backToHome finishes it with no toast.
 */
package com.jalvera.module.main.manager.javaScript;

import android.webkit.JavascriptInterface;

import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.widget.ToastUtil;

public class BDKHealthyBuyYiJixPayJavaScriptInterface {

    @JavascriptInterface
    public void opreate() {
        ToastUtil.showToast("支付成功");
        AppActivityManager.getInstance().finishActivity(BaseWebViewActivity.class);
    }

    @JavascriptInterface
    public void backToHome() {
        AppActivityManager.getInstance().finishActivity(BaseWebViewActivity.class);
    }
}
