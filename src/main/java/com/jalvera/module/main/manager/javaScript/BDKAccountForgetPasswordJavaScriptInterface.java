/*
 * Gives WebView page script a login() method, which does nothing but finish BaseWebViewActivity
 * through the shared AppActivityManager instance.
 */
package com.jalvera.module.main.manager.javaScript;

import android.webkit.JavascriptInterface;

import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.util.AppActivityManager;

public class BDKAccountForgetPasswordJavaScriptInterface {

    @JavascriptInterface
    public void login() {
        AppActivityManager.getInstance().finishActivity(BaseWebViewActivity.class);
    }
}
