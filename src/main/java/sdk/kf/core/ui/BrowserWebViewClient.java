/*
 * Connects a WebView's page events to KFWebViewActivity: the activity's progress bar is shown when
 * a page starts loading, and the page title is passed to showTitle when it finishes. Links whose
 * URL does not start with "http" are handed to other apps instead of being loaded. Errors,
 * including certificate errors, take the default WebViewClient handling.
 */
package sdk.kf.core.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.weblibrary.Activity.KFWebViewActivity;

import app.util.LogUtils;

public class BrowserWebViewClient extends WebViewClient {
    private final KFWebViewActivity activity;

    public BrowserWebViewClient(KFWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();
        // Pages without a title leave the current title in place.
        if (!TextUtils.isEmpty(title)) {
            activity.showTitle(title);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //证书错误时由默认实现取消加载
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug("shouldOverrideUrlLoading: " + url);
        // Covers both http and https; false lets the WebView load the page itself.
        if (url.startsWith("http")) {
            return false;
        }
        try {
            // Other schemes, such as tel: or mailto:, go to whichever app handles them; a failure
            // to start one is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True stops the WebView from loading the URL, even when no app could open it.
        return true;
    }
}
