/*
 * Hosts a WebView in a fragment that shows a progress bar while pages load and swaps in a local
 * network-error page when the main frame fails or no network is available. onCreateView inflates
 * the layout and builds the progress controller, and onActivityCreated must run after it because
 * it configures the WebView, attaches both clients and the "android" JavaScript bridge, then loads
 * url. The flags hasLoadError and isBackPressed are shared by the clients, goBackIfPossible and
 * the bridge: an error blocks back navigation inside the page, and a back press that lands on the
 * error page finishes the activity. The bridge's refreshPage clears both flags and loads url
 * again.
 */
package com.jalvera.lib.common.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.widget.ProgressBarController;

public class BaseWebViewFragment extends BaseFragment
{
   /**
    * Public and set by the host before onActivityCreated; reload and the bridge's refreshPage load
    * this same value again.
    */
   public String     url; 
   private ProgressBarController progressController;
   private OnProgressListener progressListener;
   private WebView  webView;
   /**
    * Set when the error page replaces a failed load; while true, goBackIfPossible returns false so
    * back leaves the page instead of stepping into the failed entry. Only refreshPage resets it.
    */
   private boolean  hasLoadError = false;
   /**
    * Set on every back request and cleared by the next history update that is not the error page,
    * so doUpdateVisitedHistory can tell a back step onto the error page from a normal navigation.
    */
   private boolean  isBackPressed = false;
   
   
   WebViewClient    webViewClient = new WebViewClient() {
      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
      {
         //监听到错误页面返回键
         if (isBackPressed && view != null && !TextUtils.isEmpty(url) && url.contains("bdk_network_error")) {
            // If back was pressed and history now points at the error page, the page stack is
            // dropped and the host activity finishes.
            view.stopLoading();
            view.clearHistory();
            getActivity().finish();
         }
         else {
            isBackPressed = false;
            super.doUpdateVisitedHistory(view, url, isReload);
         }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
         super.onPageStarted(view, url, favicon);
         // The bar restarts on each page start, including the error page that onReceivedError
         // loads, and the optional listener is told so a host can mirror it.
         progressController.start();
         if (progressListener != null) {
            progressListener.setProgressStart();
         }
      }
      
      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
         String failingUrl)
      {
         super.onReceivedError(view, errorCode, description, failingUrl);
         // The bar is filled first; the SDK check limits the page swap to releases before API 23,
         // where the request-based overload below is not called and this callback must do it.
         progressController.setProgress(100);
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.stopLoading();
            view.removeAllViews();
            view.clearHistory();
            hasLoadError = true;
            view.loadUrl("file:///android_asset/bdk_network_error.html");
         }
      }
      
      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request,
         WebResourceError error)
      {
         super.onReceivedError(view, request, error);
         // Sub-resource failures such as images or scripts are ignored, so one broken asset does
         // not replace a page that loaded.
         if (!request.isForMainFrame()) {
            return;
         }
         progressController.setProgress(100);
         // Loading stops and child views and history are cleared before the local error page
         // loads, so the failed URL is not left as a back entry; hasLoadError then keeps
         // goBackIfPossible from navigating.
         view.stopLoading();
         view.removeAllViews();
         view.clearHistory();
         hasLoadError = true;
         view.loadUrl("file:///android_asset/bdk_network_error.html");
      }
   };
   
   WebChromeClient  webChromeClient = new WebChromeClient() {
      
      @Override
      public void onProgressChanged(WebView view, int newProgress)
      {
         super.onProgressChanged(view, newProgress);
         // Progress values from 0 to 100 feed both the bar and the listener, so a host with one
         // shared bar sees the same numbers.
         progressController.setProgress(newProgress);
         if (progressListener != null) {
            progressListener.setProgressChange(newProgress);
         }
      }
   };
   
   /**
    * Clears history one second after a reload has started, so the error page loaded earlier does
    * not remain as a back entry. The Runnable rereads the webView field and skips the call if
    * onDestroyView has cleared it in the meantime.
    */
   private void clearHistoryDelayed(WebView view) {
      if( view != null) {
         try {
            webView.postDelayed(new Runnable() {
               
               @Override
               public void run()
               {
                  if( webView != null) {
                     webView.clearHistory();
                  }
               }
            }, 1000);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Does nothing for a null or empty url or when there is no WebView. The cache is cleared on
    * each call so the page is fetched again, and with no network the error asset is loaded instead
    * of url.
    */
   private void loadUrl(String url) {
      if (webView != null && !TextUtils.isEmpty(url)) {
         webView.removeAllViews();
         webView.clearCache(true);
         if (!NetworkUtils.isNetworkAvailable(activity)) {
            url = "file:///android_asset/bdk_network_error.html";
         }
         webView.loadUrl(url);
      }
   }
   
   /**
    * A host page that shows one progress bar for several pages follows the loading through this listener.
    */
   public interface OnProgressListener {
      void setProgressChange(int newProgress);

      void setProgressStart();
   }

   public void setProgressListener(OnProgressListener progressListener) {
      this.progressListener = progressListener;
   }

   /**
    * Loads url again (a host reloads the page of a tab when it is selected).
    */
   public void reload() {
      loadUrl(url);
   }

   /**
    * Called by the host on back press; returns true only when the fragment is attached, the
    * WebView exists, no load error is shown and WebView history has an earlier entry. The flag is
    * set before the check so that, if goBack lands on the error page, doUpdateVisitedHistory
    * finishes the activity.
    */
   public boolean goBackIfPossible() {
      isBackPressed = true;
      if (isAdded() && webView != null && !hasLoadError && webView.canGoBack()) {
         webView.goBack();
         return true;
      }
      return false;
   }

   @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      // Requires onCreateView to have set webView; settings and both clients are applied before
      // the first load so progress and error handling cover it.
      WebSettings mWebSettings = webView.getSettings();
      mWebSettings.setDefaultTextEncodingName("UTF-8");
      mWebSettings.setJavaScriptEnabled(true);//支持Js
      mWebSettings.setSupportZoom(true);//支持缩放
      mWebSettings.setBuiltInZoomControls(false);//无缩放按钮
      webView.setWebViewClient(webViewClient);
      webView.setWebChromeClient(webChromeClient);
      webView.addJavascriptInterface(new ObjectInterface(), "android");//Js交互
      
      loadUrl(url);
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
   {
      View mView = inflater.inflate(R.layout.bdk_base_webview_fragment, container, false);
      webView = mView.findViewById(R.id.wv);
      ProgressBar mProgressBar = mView.findViewById(R.id.pb);
      progressController = new ProgressBarController(mProgressBar);
      return mView;
   }
   
   @Override
   public void onDestroyView()
   {
      if (webView != null) {

         // An empty document replaces the current page before the WebView is detached from its
         // parent and destroyed; nulling the field makes later reload or goBackIfPossible calls do
         // nothing.
         webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
         webView.clearHistory();

         ((ViewGroup)webView.getParent()).removeView(webView);
         webView.destroy();
         webView = null;
      }
      super.onDestroyView();
   }
   /**
    * Exposed to page JavaScript under the name android; bridge methods run off the UI thread, so
    * refreshPage posts its work to the UI thread.
    */
   class ObjectInterface{
      
      @JavascriptInterface
      public void refreshPage() {
         if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
               
               @Override
               public void run()
               {
                  // Both flags are reset before reloading so back navigation works again on the
                  // new page.
                  hasLoadError = false;
                  isBackPressed = false;
                  loadUrl(url);
                  clearHistoryDelayed(webView);
               }
            });
         }
      }
   }
}
