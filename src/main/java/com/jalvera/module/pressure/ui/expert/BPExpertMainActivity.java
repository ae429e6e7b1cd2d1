/*
 * Shows two per-user web pages in one WebView, switched by a two-tab bottom bar. Each tab
 * selection retitles the screen, records currentTab and loads that tab's URL for the current user
 * id. When a link inside the page is followed, the tab bar and divider are hidden and
 * pendingReload is set. The title's back button, or the back key while the WebView has history,
 * restores the bar and reloads the current tab's page if pendingReload is set, clearing it, or
 * otherwise finishes the activity.
 */
package com.jalvera.module.pressure.ui.expert;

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

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.BottomTabLayout;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.util.UserSession;

/**
 * BP Expert main activity class
 */
public class BPExpertMainActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private WebView webView;
    private ProgressHelper progressHelper;
    private BottomTabLayout tabLayout;
    private View dividerView;
    /**
     * 0 or 1, matching the tab positions in initTabs; it chooses which page a back action reloads.
     */
    private int currentTab = 0;
    /**
     * A 0/1 flag: 1 once a link inside a page has been followed, and reset to 0 after the tab page
     * is reloaded.
     */
    private int pendingReload = 0;

    /**
     * Settings and both clients are applied on every call, so each tab switch or reload installs
     * fresh progress and navigation handlers on the same WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);//打开JavaScript支持
        settings.setSupportZoom(true);//设置支持缩放
        settings.setBuiltInZoomControls(false);//不使用内置缩放控件

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressHelper.show();
            }

            // Forces the progress to 100 so the indicator completes, stops the load and shows a
            // toast instead of leaving a partial page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressHelper.setProgress(100);
                view.stopLoading();// 停止加载
                ToastUtils.show(context.getString(R.string.tip_load_page_error));
            }

            // Returning true means the WebView does not handle the link itself; the link is loaded
            // explicitly in the same view, and the tab bar is hidden for this sub-page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pendingReload = 1;

                tabLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                view.loadUrl(url);

                return true;
            }
        });
        // Forwards each 0 to 100 progress value to the progress helper.
        webView.setWebChromeClient(new WebChromeClient() {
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

    private void initTabs() {
        titleView.setTitle(context.getString(R.string.bp_expert_information_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        String[] titleArr = {context.getString(R.string.bp_expert_information_title), context.getString(R.string.bp_expert_diagnosis_title)};

        tabLayout.setTabData(titleArr, this);

        // Each case sets the title and currentTab before loading, so later back handling knows
        // which page to restore.
        tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0: {
                        titleView.setTitle(context.getString(R.string.bp_expert_information_title));
                        currentTab = 0;
                        String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjinfo&userid=" + UserSession.getUserId(context);
                        loadUrl(url);
                    }
                    break;
                    case 1: {
                        titleView.setTitle(context.getString(R.string.bp_expert_diagnosis_title));
                        currentTab = 1;
                        String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjfxList&userid=" + UserSession.getUserId(context);
                        loadUrl(url);
                    }
                }
            }
        });
        // Called after the listener is registered, so any callback from this selection finds the
        // listener in place.
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            tabLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);

            // Only a followed link causes a reload. On the tab's own top page the button finishes
            // the activity.
            if (currentTab == 0 && pendingReload == 1) {
                // reload expert information page
                String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjinfo&userid=" + UserSession.getUserId(context);
                loadUrl(url);

                pendingReload = 0;
            } else if (currentTab == 1 && pendingReload == 1) {
                String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjfxList&userid=" + UserSession.getUserId(context);
                loadUrl(url);

                pendingReload = 0;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_bp_expert_main);
        initViews();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The back key is handled here only when the WebView has history, and then it is always
     * consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 设置back键返回上一页面
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            tabLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (currentTab == 0 && pendingReload == 1) {
                // reload expert information page
                String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjinfo&userid=" + UserSession.getUserId(context);
                loadUrl(url);

                pendingReload = 0;
            } else if (currentTab == 1 && pendingReload == 1) {
                String url = "http://health-portal.example:8133/webs/blood/webview?action=queryZjfxList&userid=" + UserSession.getUserId(context);
                loadUrl(url);

                pendingReload = 0;
            } else {
                // If no link was followed, this finishes even though the WebView has history.
                finish();
            }
            return true;
        } else {
            // Without WebView history, the key gets the default activity behaviour.
            return super.onKeyDown(keyCode, event);
        }
    }
}
