package com.garvanix.office.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Base of the office screens: a screen gives its layout (getLayoutId), finds its views (initUI)
 * and loads its data (getData), in that order, when it is created.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
        getData();
    }

    protected abstract int getLayoutId();

    protected abstract void initUI();

    protected abstract void getData();

    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /** A web view for the office server's pages: scripts on, links open in the same view. */
    protected void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
    }
}
