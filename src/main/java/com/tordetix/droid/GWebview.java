/*
 * Opens a JavaScript-enabled WebView on the URL in the intent's "KEY_URL" extra.
 */
package com.tordetix.droid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the intent's KEY_URL.
 */
public class GWebview extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
    }
}
