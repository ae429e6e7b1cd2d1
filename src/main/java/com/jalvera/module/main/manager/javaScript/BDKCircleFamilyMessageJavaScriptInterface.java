/*
 * Gives WebView page script a close() method that asks AppActivityManager to finish
 * BaseWebViewActivity and then BDKCircleFamilyMessageActivity, so one call from the page closes
 * both screens.
 */
package com.jalvera.module.main.manager.javaScript;

import android.webkit.JavascriptInterface;

import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.module.main.ui.circle.family.message.BDKCircleFamilyMessageActivity;

public class BDKCircleFamilyMessageJavaScriptInterface {

    @JavascriptInterface
    public void close() {
        AppActivityManager.getInstance().finishActivity(BaseWebViewActivity.class);
        AppActivityManager.getInstance().finishActivity(BDKCircleFamilyMessageActivity.class);
    }
}
