/*
 * Passes each file-chooser request from the page to the ChatView given at construction, which
 * gives the answer; every other chrome event keeps WebChromeClient's own handling.
 */
package app.chat.sdk.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chat WebView's chrome client; the chat screen answers the page's file choosers.
 */
public class ChatWebChromeClient extends WebChromeClient {

    private final ChatView chatView;

    public interface ChatView {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params);
    }

    public ChatWebChromeClient(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Under WebChromeClient's contract, returning true means the ChatView keeps
        // filePathCallback and must call it later.
        return chatView.onShowFileChooser(webView, filePathCallback, params);
    }
}
