/*
 * Minimal in-app browser for the consent page's links. A full-screen WebView loads the url extra,
 * back walks its history, and onDestroy releases it.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "url" extra (privacy and terms links) in a WebView.
 */
public class BrowserActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // links open inside this page instead of an outside browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url, as PrivacyActivity passes when its link extra is absent, leaves
        // a blank page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super so that its native resources are freed together with the page.
        webView.destroy();
        super.onDestroy();
    }
}
