/*
 * Gives WebView page script a close() method that only finishes BaseWebViewActivity through the
 * shared AppActivityManager instance.
 */
package com.jalvera.module.main.manager.javaScript;

import android.webkit.JavascriptInterface;

import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.util.AppActivityManager;

public class BDKHealthyBuyJKYearJavaScriptInterface {

    @JavascriptInterface
    public void close() {
        AppActivityManager.getInstance().finishActivity(BaseWebViewActivity.class);
    }
}
