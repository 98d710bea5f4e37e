/*
 * WebChromeClient for KFWebViewActivity's browser; its progress and page-icon overrides defer
 * entirely to the default WebChromeClient handling and change no view.
 */
package sdk.kf.core.ui;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.weblibrary.Activity.KFWebViewActivity;

public class BrowserChromeClient extends WebChromeClient {
    public BrowserChromeClient(KFWebViewActivity kfWebViewActivity) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }
}
