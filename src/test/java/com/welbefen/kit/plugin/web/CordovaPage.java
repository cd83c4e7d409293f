package com.welbefen.kit.plugin.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page a Cordova web screen shows, played by the test where the host has no web engine: it
 * finishes loading the page the screen asked for, and runs the page's script's cordova.exec calls
 * through Cordova's JavaScript bridge (_cordovaNative) as cordova.js does, reading what the
 * plug-ins send back to the page.
 */
public class CordovaPage {
    public final WebView webView;
    private final ExposedJsApi bridge;
    private int secret;
    private int calls;

    public CordovaPage(Activity screen) {
        webView = find(screen.getWindow().getDecorView());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    private static SystemWebView find(View view) {
        if (view instanceof SystemWebView) {
            return (SystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SystemWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page as the server sends it. */
    public String html() throws Exception {
        InputStream in = new URL(url()).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public String title() throws Exception {
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html());
        return title.find() ? title.group(1) : null;
    }

    /** The page finished loading, and cordova.js opened the bridge (polled, bridge mode 0). */
    public void load() {
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** cordova.exec(service, action, args); the messages the plug-in sent back at once. */
    public String exec(String service, String action, String args) throws Exception {
        return bridge.exec(secret, service, action, service + (++calls), args);
    }

    /** The messages the plug-ins sent the page since, as cordova.js polls them. */
    public String messages() throws Exception {
        return bridge.retrieveJsMessages(secret, false);
    }
}
