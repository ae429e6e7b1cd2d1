package com.jalvera.module.main.ui.healthy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.main.data.listener.ProgressListener;

/**
 * 显示url网页的Fragment，加载进度交给宿主页面的ProgressListener
 * 子类在super.onCreate之后设置url
 */
public class BDKHealthyWebViewFragment extends BaseFragment {
    public String url;
    private WebView webView;
    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 重新加载url
     */
    public void reload() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页可以后退时后退并返回true
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressListener != null) {
                    progressListener.setProgressStart();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressListener != null) {
                    progressListener.setProgressChange(newProgress);
                }
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
