package com.welbefen.kit.plugin.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * TEMPORARY stand-in for the kit's web screen, src/main/java/com/welbefen/kit/plugin/web/
 * MXWebActivity.java, which is still out of the build (it waits for the web/Cordova issue).
 * Only what the conversation screens call: loadUrl, which starts the web screen with the address
 * as the real one does ("MXKIT_WEB_LAUNCH_URL"); the screen shows the address in a WebView.
 * It lies outside its package's folder because the pom's exclusion of
 * com/welbefen/kit/plugin/web/MXWebActivity.java would leave it out as well. Delete this file (and
 * its folder) when MXWebActivity.java leaves the pom's exclusion list.
 */
public class MXWebActivity extends Activity {

    public static void loadUrl(Context context, String url) {
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}
