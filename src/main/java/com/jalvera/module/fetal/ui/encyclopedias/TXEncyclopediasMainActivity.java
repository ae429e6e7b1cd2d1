/*
 * Shows a web page inside the app and builds its address from a stored per-user count. onCreate
 * sets up the title bar, web view and progress bar in initViews. loadPregnancyUrl then reads the
 * count from preferences, caps it and hands the URL to loadWebPage, which configures the web view
 * and installs its clients. The progress controller is shared: page start, progress updates and
 * load errors all drive it. Both the title bar's back button and the hardware back key step back
 * through the web view's history before closing the activity.
 */
package com.jalvera.module.fetal.ui.encyclopedias;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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

import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.lib.common.widget.ProgressBarController;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.prefs.FetalRouterApi;

/**
 * <p>
 * 孕育百科
 * </p>
 */

public class TXEncyclopediasMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Held as a field so the anonymous clients and dialog listeners below can reach string
     * resources through the activity.
     */
    private final Context context = this;
    private WebView webView;
    private ProgressBarController progressController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_web);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
        loadPregnancyUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view once the activity is gone; webView is not null-checked here, so
        // this relies on initViews having run in onCreate.
        webView.destroy();
    }

    // Webview处理
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(String url) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        // Scripts must be enabled for the page's own alert and confirm calls, which the chrome
        // client below turns into native dialogs.
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden by the next line.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load restarts the progress indicator; onProgressChanged then
                // advances it.
                progressController.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Pushes the indicator to 100 so a failed load ends it the same way a finished
                // load would, then stops loading and shows a toast.
                progressController.setProgress(100);
                view.stopLoading();

                ToastUtil.showToast(context.getString(R.string.tip_load_page_error));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the page's alert is handled here; the dialog cannot be
                // dismissed except by its single button, which releases the waiting script through
                // result.cancel().
                new AlertDialog.Builder(TXEncyclopediasMainActivity.this)
                        .setTitle(context.getString(R.string.dialog_message_tip))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Maps the page's confirm to a two-button dialog: the positive button confirms and
                // the negative one cancels, and since it is not cancelable one of them must be
                // pressed.
                new AlertDialog.Builder(TXEncyclopediasMainActivity.this)
                        .setTitle(context.getString(R.string.dialog_message_tip))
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
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards the 0 to 100 progress the web view reports to the shared controller.
                progressController.setProgress(newProgress);
            }
        });
    }

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.tx_encyclopedias_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        webView = (WebView) findViewById(R.id.wv);
        // Created before any page loads, because the web view clients use progressController as
        // soon as loading starts.
        progressController = new ProgressBarController((ProgressBar) findViewById(R.id.pb));
    }

    // yz 孕周参数，最大为 40
    private void loadPregnancyUrl() {
        int weekLimit = 40;
        // The count is stored per user under a key suffixed with the user id, and is 0 when
        // nothing is stored for that user.
        int pregnantCount = PrefsUtil.getInt(this, "tx_pregnant_count_" + FetalRouterApi.getUserId(context), 0);
        // Clamps only the upper end: a stored 45 becomes 40 while 12 stays 12; anything up to 40,
        // including 0, passes through unchanged.
        int week = pregnantCount > weekLimit ? weekLimit : pregnantCount;
        // The capped value goes in the yz parameter and the same user id in userid.
        String url = "http://app.example:8133/webs/app_webview/txb/yqbk.jsp" + "?yz=" + week + "&userid=" + FetalRouterApi.getUserId(context);
        loadWebPage(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            // Goes back within the page history when possible; only when there is no history left
            // does the button close the activity.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the web view has history, so back presses walk through
        // visited pages first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Any other key, or back with no history left, gets the default handling, which for back
        // closes the activity.
        return super.onKeyDown(keyCode, event);
    }
}
