/*
 * Shows the page named by the intent's "url" extra in a web view set up by initWebView, with a
 * chrome client that moves the progress bar and sets the toolbar title as the page loads.
 * BaseActivity's onCreate runs initUI before getData, so webView exists by the time getData loads
 * the page. The back key steps back through the view's history before it leaves the screen. The
 * toolbar's cancel button closes the screen at once.
 */
package com.garvanix.office.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvanix.office.R;

/**
 * Shows one page of the office server (the "url" extra), titled with the page's title.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView title;

    @Override
    protected int getLayoutId() {
        return R.layout.web_view_activity;
    }

    @Override
    protected void initUI() {
        title = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        webView = (WebView) findViewById(R.id.web_view);
        initWebView(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows only while the page loads: at 40 it is visible, and at 100 it is
                // gone.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
    }

    @Override
    protected void getData() {
        String url = getIntent().getStringExtra("url");
        // With no extra, the view stays blank and loadUrl is never called with null.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here only while there is history to go back to; on the first page it
        // falls through and the screen closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_cancel) {
            finish();
        }
    }
}
