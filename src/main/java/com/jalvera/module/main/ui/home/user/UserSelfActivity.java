/*
 * Shows one fixed external self-check page in a WebView, with no user data in the URL. onCreate
 * binds the title bar and views in initViews before setupWebView configures the WebView and starts
 * the load. Page-start, error and progress callbacks drive the ProgressHelper. Back, from the
 * title button or the hardware key, walks WebView history and only closes the screen when none is
 * left.
 */
package com.jalvera.module.main.ui.home.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;

/**
 * 我的——健脑自查
 */

public class UserSelfActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressHelper progressHelper;

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.user_self_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        webView = (WebView) findViewById(R.id.wv);
        progressHelper = new ProgressHelper((ProgressBar) findViewById(R.id.pb));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);

        // The page address is constant; unlike the other user screens, no stored user id is
        // appended.
        webView.loadUrl("http://checkup.example/?from=singlemessage&isappinstalled=0");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressHelper.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressHelper.setProgress(100);
                view.stopLoading();
                ToastUtils.show(context.getString(R.string.tip_load_page_error));
            }
        });
        // Only progress is overridden, so JavaScript alerts and confirms use the default
        // WebChromeClient handling.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressHelper.setProgress(newProgress);
            }
        });
    }

    /**
     * Goes back one page while history exists; on the first page it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_web);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
        setupWebView();
    }

    /**
     * Loading is stopped before destroy, and the field is cleared so any later null-checked call
     * in onClick or onKeyDown skips the released WebView.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Consumes back only while history exists; otherwise the default handling in the superclass
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
