/*
 * Hosts a WebView configured from a BaseWebViewData read from the launching intent under
 * "key_web_view_data". onCreate sets the layout, reads the intent, builds the view and loads the
 * url; a missing intent, missing data or empty url makes it finish. Main-frame load errors swap in
 * a bundled asset error page and set loadError, and page script can call android.refreshPage to
 * retry the original url. The back key and the title's left button go back in WebView history or
 * finish. backPressed lets doUpdateVisitedHistory close the activity when back navigation lands on
 * the error page.
 */
package com.jalvera.lib.common.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.ProgressBarController;
import com.jalvera.lib.common.widget.TitleView;

/**
 * webView容器
 */
public class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Exposed to page script as "android". JavascriptInterface methods run on a WebView background
     * thread, so the work is posted to the UI thread.
     */
    class ObjectInterface {
        /**
         * 重新加载页面
         */
        @JavascriptInterface
        public void refreshPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the error and back flags, turns zoom controls back on after the error
                    // path turned them off, and reloads the stored url. The delayed clearHistory
                    // keeps the error page from staying a back target.
                    loadError = false;
                    backPressed = false;
                    webSettings.setBuiltInZoomControls(true);
                    loadPage(url);
                    clearHistoryDelayed(webView);
                }
            });
        }
    }

    private String url;//加载的url地址
    private ProgressBarController progressHelper;
    private WebView webView = null;//webView
    private WebSettings webSettings;//webView属性设置
    /**
     * Set after a main-frame error; while true, goBackOrFinish finishes instead of going back.
     */
    private boolean loadError = false;//是否加载错误页面
    /**
     * Set by goBackOrFinish and cleared by the next history update that does not land on the error
     * page.
     */
    private boolean backPressed = false;//是否按下返回键
    private TitleView titleView;
    private boolean hideTitle = false;// 是否隐藏titleView
    // webChromeClient相关变量
    private boolean receivedTitleEnabled = false;
    private String title = "";// 标题，上页
    private String objectName = "";// js交互对象名
    private String objectClassName = "";
    /**
     * Created in readIntentData through the no-arg constructor of objectClassName; it stays null
     * if that fails.
     */
    private Object jsObject = null;

    private boolean hasJsAlert = false;
    private String jsAlertTitle = "";
    private boolean hasJsConfirm = false;
    private String jsConfirmTitle = "";

    /**
     * 清除历史记录
     */
    private void clearHistoryDelayed(WebView webView) {
        // The post goes through the webView field and runs 1000 ms later. The field is read again
        // inside the Runnable, so a view that onDestroy has nulled is skipped.
        if (webView != null) try {
            this.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BaseWebViewActivity.this.webView != null) BaseWebViewActivity.this.webView.clearHistory();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载页面
     *
     * @param url url
     */
    private void loadPage(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Clears child views and the cache, disk files included, before every load.
            webView.removeAllViews();
            webView.clearCache(true);
            String realUrl = url;
            // When offline, the asset error page is loaded instead, while the url field keeps the
            // original so refreshPage can retry it; loadError stays false in this path.
            if (!NetworkUtils.isNetworkAvailable(this)) realUrl = "file:///android_asset/bdk_network_error.html";
            webView.loadUrl(realUrl);
        }
    }

    /**
     * 初始化webView
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        titleView = findViewById(R.id.titleView);
        if (hideTitle) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitle(TextUtils.isEmpty(title) ? "" : title);
            // Clicks on this button reach onClick, which goes back or finishes.
            titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        }

        webView = findViewById(R.id.wv);
        ProgressBar progressBar = findViewById(R.id.pb);
        progressHelper = new ProgressBarController(progressBar);

        webSettings = webView.getSettings();//获取属性
        webSettings.setDefaultTextEncodingName("UTF-8");//设置默认的编码格式为UTF-8
        webSettings.setSupportZoom(true);//开启缩放功能
        webSettings.setBuiltInZoomControls(true);//设置webView显示缩放按钮
        // Built-in zoom stays on but its on-screen buttons are hidden, so only pinch zoom is
        // offered.
        webSettings.setDisplayZoomControls(false);//不显示缩放按钮
        webSettings.setUseWideViewPort(true);//设置是否支持viewport属性，默认false
        webSettings.setLoadWithOverviewMode(true);// webView缩小到整个屏幕
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);// 支持JavaScript

        webView.requestFocusFromTouch();// 声明WebView可以接受触摸事件
        // The "android" bridge is always added; the extra object is added only when both a name
        // and an instance exist.
        webView.addJavascriptInterface(new ObjectInterface(), "android");// 将java对象映射到JS对象
        if (!TextUtils.isEmpty(objectName) && jsObject != null)
            webView.addJavascriptInterface(jsObject, objectName);// 将java对象映射到JS对象

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A back navigation that lands on the error page closes the activity instead of
                // showing that page again.
                if (backPressed && view != null && !TextUtils.isEmpty(url) && url.contains("bdk_network_error")) {
                    view.stopLoading();
                    view.clearHistory();
                    finish();
                } else {
                    // Any other history update clears backPressed, so a later forward visit to the
                    // error page does not close the activity.
                    backPressed = false;
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressHelper.start();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Handled only below M. From M on, the platform's default request-based overload
                // calls this one for main-frame errors, and that case is handled there, so this
                // check stops it running twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    progressHelper.setProgress(100);
                    webSettings.setBuiltInZoomControls(false);
                    view.stopLoading();
                    view.removeAllViews();
                    loadError = true;
                    view.clearHistory();
                    view.loadUrl("file:///android_asset/bdk_network_error.html");
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored; only the main
                // document swaps in the error page.
                if (!request.isForMainFrame()) return;
                // Progress 100 ends the progress bar. History is cleared so that back goes nowhere
                // on the error page, and loadError makes back finish.
                progressHelper.setProgress(100);
                webSettings.setBuiltInZoomControls(false);
                view.stopLoading();
                view.removeAllViews();
                loadError = true;
                view.clearHistory();//清除历史记录
                view.loadUrl("file:///android_asset/bdk_network_error.html");//加载错误页面
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overrideLoading = false;
                if (!TextUtils.isEmpty(url) && url.contains("iosclose://close")) {
                    view.stopLoading();
                    overrideLoading = true;
                    finish();
                } else {
                    overrideLoading = super.shouldOverrideUrlLoading(view, url);
                }
                return overrideLoading;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning hasJsAlert tells the WebView whether this app handled the alert; when
                // false, the WebView's default handling runs.
                if (hasJsAlert)
                    new AlertDialog.Builder(activity)
                            .setTitle(TextUtils.isEmpty(jsAlertTitle) ? activity.getString(R.string.dialog_message_tip) : jsAlertTitle)
                            .setMessage(message)
                            .setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                return hasJsAlert;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the JsResult is answered only through its
                // buttons: OK confirms and Cancel cancels.
                if (hasJsConfirm)
                    new AlertDialog.Builder(activity)
                            .setTitle(TextUtils.isEmpty(jsConfirmTitle) ? activity.getString(R.string.dialog_message_tip) : jsConfirmTitle)
                            .setMessage(message)
                            .setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .setCancelable(false)
                            .show();
                return hasJsConfirm;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressHelper.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (receivedTitleEnabled) {
                    // Titles containing "network_error", like the asset error page, fall back to
                    // the configured title.
                    if (!TextUtils.isEmpty(title) && !title.contains("network_error"))
                        titleView.setTitle(title);
                    else
                        titleView.setTitle(BaseWebViewActivity.this.title);
                }
            }
        });
    }

    /**
     * 返回上一级页面或退出
     */
    private void goBackOrFinish() {
        // backPressed is set before goBack so the resulting doUpdateVisitedHistory can detect a
        // landing on the error page.
        backPressed = true;
        if (loadError || webView == null || !webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
        }
    }

    /**
     * 读取意图数据
     */
    protected void readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            // finish does not stop onCreate; initWebView still runs, and loadPage then skips
            // because the url is empty.
            finish();
        } else {
            BaseWebViewData data = (BaseWebViewData) intent.getSerializableExtra("key_web_view_data");
            if (data == null) {
                finish();
            } else {
                hideTitle = data.isHideTitleView();
                receivedTitleEnabled = data.isReceivedTitle();
                title = data.getTitle();
                url = data.getUrl();
                if (TextUtils.isEmpty(url)) {
                    finish();
                } else {
                    objectName = data.getObjectName();
                    objectClassName = data.getObjectClassName();
                    if (!TextUtils.isEmpty(objectClassName))
                        try {
                            // The class needs an accessible no-arg constructor. The caught
                            // failures are logged and leave jsObject null, so only the "android"
                            // bridge is exposed.
                            Class clazz = Class.forName(objectClassName);
                            jsObject = clazz.newInstance();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }

                    hasJsConfirm = data.isHasJsConfirm();
                    jsConfirmTitle = data.getJsConfirmTitle();
                    hasJsAlert = data.isHasJsAlert();
                    jsAlertTitle = data.getJsAlertTitle();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_base_webview_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Must run before initWebView, which reads hideTitle, title, objectName and jsObject that
        // this sets.
        readIntentData();
        initWebView();
        loadPage(url);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page, clears history, detaches the view and destroys it before
            // super.onDestroy. Nulling the field makes a pending delayed clearHistory skip.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the title hidden, the back key finishes at once instead of walking the WebView
            // history.
            if (hideTitle) {
                finish();
            } else {
                goBackOrFinish();
            }
            // The back key is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
