/*
 * In-app browser for the intent's data URL. It keeps the page and its history across re-creation
 * through WebView state. Back first walks the page history and only then closes the screen.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obretia.ride_allinone.R;

/**
 * Shows the page at the intent's data, titled with the extra WebViewActivity_CAPTION.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String caption = getIntent().getStringExtra("WebViewActivity_CAPTION");
        if (caption != null) {
            getSupportActionBar().setTitle(caption);
        }
        WebView webView = (WebView) findViewById(R.id.webViewActivityView);
        // With a WebViewClient set, links open inside this view rather than handing off to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // restoreState returns null when nothing could be restored; in that case, as on first
        // creation, the original URL is loaded.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((WebView) findViewById(R.id.webViewActivityView)).saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once the WebView has no earlier page.
        WebView webView = (WebView) findViewById(R.id.webViewActivityView);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
