/*
 * Runs a two-tab WebView screen. Tab 0 loads the question page and tab 1 the report list, both
 * with the stored user id. Following a link inside a page keeps it in the same WebView, hides the
 * tab bar and divider, and sets pendingReload. Back, from the title button or from the hardware
 * key when history exists, then restores the bar and reloads the current tab's start page instead
 * of stepping through history. With no pending reload it finishes the activity. tabIndex,
 * pendingReload and userId are the state shared between the tab listener, the WebView client and
 * both back handlers.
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
import com.jalvera.lib.common.widgets.BottomTabLayout;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;

/**
 * 我的——提问及报告列表
 */

public class UserQuestionActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private WebView webView;
    private ProgressHelper progressHelper;
    private BottomTabLayout tabLayout;
    private View dividerView;

    /**
     * Read in initTabs before any tab is selected, so every URL built later carries it.
     */
    private String userId;
    /**
     * Either 0 or 1, set only in onTabSelect; the back handlers use it to pick which start page to
     * reload.
     */
    private int tabIndex = 0;
    // 1 after a link inside the page was opened; going back then reloads the tab's start page
    private int pendingReload = 0;

    /**
     * Each call reapplies the settings and installs new client objects, so every tab switch and
     * every reload from back replaces the previous clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);

        webView.loadUrl(url);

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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pendingReload = 1;
                tabLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                view.loadUrl(url);
                return true;
            }
        });
        // Only alert is overridden, so JavaScript confirm and prompt fall back to the default
        // WebChromeClient handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled and its button calls result.cancel(), which
                // releases the page script waiting on the alert.
                new AlertDialog.Builder(UserQuestionActivity.this)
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
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressHelper.setProgress(newProgress);
            }
        });
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);

        webView = (WebView) findViewById(R.id.wv);
        progressHelper = new ProgressHelper((ProgressBar) findViewById(R.id.pb));
        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);
        dividerView = findViewById(R.id.view_divide);
    }

    /**
     * The title starts as tab 0's label. The select listener is registered before
     * setCurrentTab(0), so that first selection can reach onTabSelect.
     */
    private void initTabs() {
        userId = PrefsUtils.getString(this, "user_id");
        titleView.setTitle(context.getString(R.string.user_question_write));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        // Final so the anonymous listener can capture it; index 0 and 1 match the tab positions
        // handled in the switch.
        final String[] titles = {context.getString(R.string.user_question_write), context.getString(R.string.user_question_history)};
        tabLayout.setTabData(titles, this);
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any position other than 0 or 1 falls to default and changes nothing.
                switch (position) {
                    case 0:
                        titleView.setTitle(titles[0]);
                        tabIndex = 0;
                        String url1 = "http://www.health-api.example:8133/webs/app_webview/health_report?action=query&userid=" + userId;
                        loadUrl(url1);
                        break;
                    case 1:
                        titleView.setTitle(titles[1]);
                        tabIndex = 1;
                        String url2 = "http://www.health-api.example:8133/webs/app_webview/health_report?action=queryReportList&userid=" + userId;
                        loadUrl(url2);
                        break;
                    default:
                        break;
                }
            }
        });
        tabLayout.setCurrentTab(0);
    }

    /**
     * Worked case: on tab 1 the user taps a report link, so pendingReload becomes 1 and the tabs
     * hide. Back then shows the tabs, reloads the report list and resets the flag. A second back
     * finds pendingReload 0 and finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            tabLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // The flag is reset after the reload so the next back press exits instead of reloading
            // the same start page again.
            if (tabIndex == 0 && pendingReload == 1) {
                String url = "http://www.health-api.example:8133/webs/app_webview/health_report?action=query&userid=" + userId;
                loadUrl(url);
                pendingReload = 0;
            } else if (tabIndex == 1 && pendingReload == 1) {
                String url2 = "http://www.health-api.example:8133/webs/app_webview/health_report?action=queryReportList&userid=" + userId;
                loadUrl(url2);
                pendingReload = 0;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_user_question);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        // No null check is needed in the normal lifecycle because initViews assigns webView during
        // onCreate.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Entered only when WebView history exists. Even then, with pendingReload 0, for example
        // after a reload has already returned to the start page, the activity finishes rather than
        // calling goBack; without history the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            tabLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (tabIndex == 0 && pendingReload == 1) {
                String url = "http://www.health-api.example:8133/webs/app_webview/health_report?action=query&userid=" + userId;
                loadUrl(url);
                pendingReload = 0;
            } else if (tabIndex == 1 && pendingReload == 1) {
                String url2 = "http://www.health-api.example:8133/webs/app_webview/health_report?action=queryReportList&userid=" + userId;
                loadUrl(url2);
                pendingReload = 0;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
