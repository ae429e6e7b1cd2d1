/*
 * Shows a user's blood-pressure record list as a web page. onCreateView inflates a layout holding
 * a WebView and a progress bar, onStart configures and loads the page the first time, and
 * onDestroyView tears the WebView down. Page start, load progress and load errors are fed into a
 * ProgressHelper, and errors also raise a toast. goBackIfPossible lets the hosting activity route
 * back presses into the page's own history.
 */
package com.jalvera.module.pressure.ui.record;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.widgets.ProgressHelper;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.utils.UserSession;

@SuppressLint("SetJavaScriptEnabled")
public class BPRecordSingleFragment extends BaseFragment {
    private WebView webView;
    private ProgressHelper progressHelper;

    private void bindViews(View v) {
        webView = (WebView) v.findViewById(R.id.wv);
        progressHelper = new ProgressHelper((ProgressBar) v.findViewById(R.id.pb));

    }

    public static BPRecordSingleFragment newInstance() {
        return new BPRecordSingleFragment();
    }

    public BPRecordSingleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bdk_fragment_web, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null URL means nothing has been loaded into this WebView yet, so setup runs once per
        // created view; later onStart calls, such as on returning from the background, keep the
        // current page.
        if (webView.getUrl() == null) {
            initWebView();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped, destroyed and cleared together with the view, so
        // goBackIfPossible reports false afterwards.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true); // 打开javascript
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        // The id from UserSession is appended as the userid query parameter; the clients below are
        // attached after the load is issued.
        webView.loadUrl("http://records.example:8133/webs/blood/webview?action=queryDcsjList&userid="
                + UserSession.getUserId(context));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressHelper.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On an error the bar is pushed to 100 and loading is stopped, so the indicator
                // does not stall partway.
                progressHelper.setProgress(100);
                view.stopLoading();

                ToastUtils.show(context.getString(R.string.tip_load_page_error));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // The 0–100 progress from WebChromeClient is passed straight to the helper.
                progressHelper.setProgress(i);
            }
        });
    }

    /**
     * Returns true only when the fragment is attached and its WebView still exists and has history
     * to go back to; the hosting activity then stays open instead of finishing.
     */
    public boolean goBackIfPossible() {
        if (isAdded() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
