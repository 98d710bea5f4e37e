package app.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.weblibrary.Activity.KFWebViewActivity;

import app.chat.bridge.CallbackDispatcher;
import app.config.SdkConfig;

/**
 * The chat WebView's client: once the chat page has loaded, JsBridge may run its scripts and the
 * app hears onLoadFinish; web links open in KFWebViewActivity.
 */
public class WebClient extends WebViewClient {

    private final Context context;
    private final WebClientListener listener;

    public interface WebClientListener {
        void onLoadingChanged(boolean isLoading);
    }

    public WebClient(Context context, WebClientListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onLoadingChanged(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // loggedIn is set before the listeners run, so they already see it.
        SdkConfig.loggedIn = true;
        listener.onLoadingChanged(false);
        // The app hears onLoadFinish only after the loading flag has dropped.
        CallbackDispatcher.getInstance().sendLoadFinish();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only http and https links leave the chat WebView. Other schemes return false and load in
        // place.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // The context is the application's, so the browser starts in a task of its own.
            Intent intent = new Intent(context, KFWebViewActivity.class);
            intent.putExtra(KFWebViewActivity.EXTRA_URL, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // true keeps the chat WebView on the chat page.
            return true;
        }
        return false;
    }
}
