/*
 * Shows one web page, named by the launching intent's url extra, in a WebView with JavaScript on.
 * The layout resource is picked by name, one for the full-screen look and one otherwise, and its
 * views are found by id name. The home button closes the screen.
 */
package com.example.weblibrary.Activity;

import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import sdk.kf.core.ui.BaseActivity;
import sdk.kf.core.ui.BrowserChromeClient;
import sdk.kf.core.ui.BrowserWebViewClient;

/**
 * The in-app browser for links that the chat page opens; the intent's "url" extra is the page.
 */
public class KFWebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    public String url;
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public int getFullscreenLayoutRes() {
        return getResources().getIdentifier("activity_kf_web_view_black", "layout", getPackageName());
    }

    @Override
    public int getLayoutRes() {
        return getResources().getIdentifier("activity_kf_web_view_white", "layout", getPackageName());
    }

    @Override
    public int getNavIconRes() {
        return 0;
    }

    /**
     * The URL stands as the title until the page gives its own.
     */
    @Override
    public String getTitleText() {
        return url;
    }

    @Override
    public void initViews() {
        // url is set here and read by getTitleText and initData, so both need initViews to have
        // run first.
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    public void initVariables() {
        // getIdentifier returns 0 when no resource has that name, so the chosen layout must hold
        // views named progress_bar and web_view.
        progressBar = findViewById(getResources().getIdentifier("progress_bar", "id", getPackageName()));
        webView = findViewById(getResources().getIdentifier("web_view", "id", getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
    }

    @Override
    public void initData() {
        webView.loadUrl(url);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
