/*
 * Shows the signed-in user's notice messages in a WebView. onCreate inflates the shared web layout
 * and tints the status bar. It then runs initViews before setupWebView, because setupWebView and
 * its callbacks use the webView and progressHelper fields that initViews assigns. Page-start,
 * load-error and progress callbacks drive the ProgressHelper, and JavaScript alert and confirm
 * calls appear as native dialogs that cannot be cancelled. Back, from the title bar's left button
 * or the hardware key, steps through WebView history and only leaves when there is none.
 */
package com.jalvera.module.main.ui.home.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;

/**
 * 我的——消息盒子
 */

public class UserNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initViews; onClick, onKeyDown and onDestroy each null-check it before use.
     */
    private WebView webView;
    private ProgressHelper progressHelper;

    /**
     * Passes this activity as the left image button's listener, so onClick receives that button's
     * clicks.
     */
    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.user_notice_title));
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

        // The stored user id is concatenated as-is onto the query string; the server reads it from
        // the userid parameter.
        String userId = PrefsUtils.getString(this, "user_id");
        String url = "http://www.health-api.example:8133/webs/app_webview/health_report?action=queryNoticeMessage&userid=" + userId;
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressHelper.start();
            }

            // Forcing progress to 100 lets the ProgressHelper finish instead of waiting for
            // progress events, and stopLoading ends the failed load before the toast is shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressHelper.setProgress(100);
                view.stopLoading();
                ToastUtils.show(context.getString(R.string.tip_load_page_error));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView this handler owns the JsResult, so the page's
                // script waits until the button resolves it; because the dialog cannot be
                // cancelled, the button is the only way to resolve it.
                new AlertDialog.Builder(UserNoticeActivity.this)
                        .setTitle(context.getString(R.string.dialog_message_tip))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm maps the positive button to result.confirm(), so the page's confirm()
                // returns true, and the negative button to result.cancel(), so it returns false;
                // non-cancellable means one of the two always runs.
                new AlertDialog.Builder(UserNoticeActivity.this)
                        .setTitle(context.getString(R.string.user_notice_dialog))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).show();
                return true;
            }

            // Forwards the WebView's 0 to 100 progress to the bar, so a normal load ends at 100
            // without the error path.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressHelper.setProgress(newProgress);
            }
        });
    }

    /**
     * With history, for example after following a link from the message list, the button goes back
     * one page; with none it closes the screen.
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
     * Consumes the back key only when WebView history exists; otherwise the default handling in
     * the superclass runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The WebView is destroyed before super.onDestroy so its resources are released while the
     * activity is still being torn down.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
