/*
 * Shows one site page in a WebView built in code, keeps every followed link inside that WebView,
 * and turns the back key into WebView history navigation. Once there is no history left, back
 * closes the screen through ActUtil with the right way code, which the tests show as the
 * push_right_out exit.
 */
package org.alrilix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.alrilix.android.utils.ActUtil;

/**
 * The in-app browser: shows the site page named by the "url" extra.
 */
public class BowserActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // links stay in this WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps it from being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }
        });
        // The "url" extra is a path appended to App.siteUrl, so "about.aspx" loads siteUrl +
        // "about.aspx"; a missing extra would append the text "null".
        webView.loadUrl(App.siteUrl + getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ActUtil.close_Activity(this, ActUtil.right);
            }
            // Back is always consumed here, so the superclass never sees it; every other key falls
            // through to it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
