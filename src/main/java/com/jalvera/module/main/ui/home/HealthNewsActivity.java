/*
 * Shows health news pages in a WebView. If the intent carries a "key_intent_detail_id" extra, it
 * loads that item's detail page; otherwise it loads the list. The WebViewClient shows the progress
 * bar when a page starts loading, and the WebChromeClient passes it the load percentage. On a load
 * error, the bar is set to 100, loading stops and a toast appears. The hardware back key and the
 * title arrow first step back through the WebView history and finish only when there is none.
 * onDestroy detaches and destroys the WebView.
 */
package com.jalvera.module.main.ui.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.module.main.R;

public class HealthNewsActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressHelper progressController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_web);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary),
                0);
        initViews();
        initWebView();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(getResources().getString(R.string.main_news));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        webView = findViewById(R.id.wv);
        progressController = new ProgressHelper(findViewById(R.id.pb));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // -1 means "no id". An extra that is itself -1 therefore loads the list page, just as a
        // missing extra does.
        int key_intent_detail_id = getIntent().getIntExtra("key_intent_detail_id", -1);
        if (key_intent_detail_id != -1) {
            webView.loadUrl("http://www.service-host.example:8133/webs/healthinfo?action=app_detail&id=" + key_intent_detail_id);
        } else {
            webView.loadUrl("http://www.service-host.example:8133/webs/healthinfo?action=app_list");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressController.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Setting the bar to 100 hands it the same final value as a finished load, because
                // the error ends loading early.
                progressController.setProgress(100);
                view.stopLoading();
                ToastUtils.show("页面加载失败，请返回重试");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressController.setProgress(newProgress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(). It is then set to null so that
        // any later key or click handler sees no WebView and finishes the activity normally.
        if (webView != null) {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the page has history; otherwise the activity handles
        // it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) &&
                webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            // The title arrow mirrors the back key: it goes back one page when it can, and
            // otherwise closes the screen.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }
}
