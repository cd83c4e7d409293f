/*
 * Stand-in for the kit's build of Cordova's CordovaWebView: the served interface
 * (org.apache.cordova:framework 10.1.1, whose classes implement it), with the members the kit's web
 * screens call on it besides, done on the engine's WebView. This file replaces the served one.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

public interface CordovaWebView {
    String CORDOVA_VERSION = "10.1.1";

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    void stopLoading();

    boolean canGoBack();

    void clearCache();

    void clearCache(boolean b);

    void clearHistory();

    boolean backHistory();

    void handlePause(boolean keepRunning);

    void onNewIntent(Intent intent);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();

    void sendJavascript(String statememt);

    void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params);

    boolean isCustomViewShowing();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    CordovaResourceApi getResourceApi();

    void setButtonPlumbedToJs(int keyCode, boolean override);

    boolean isButtonPlumbedToJs(int keyCode);

    void sendPluginResult(PluginResult cr, String callbackId);

    PluginManager getPluginManager();

    CordovaWebViewEngine getEngine();

    CordovaPreferences getPreferences();

    ICordovaCookieManager getCookieManager();

    String getUrl();

    Context getContext();

    void loadUrl(String url);

    Object postMessage(String id, Object data);

    // The kit's members.

    default boolean canGoForward() {
        return ((WebView) getView()).canGoForward();
    }

    default void reload() {
        ((WebView) getView()).reload();
    }

    /** With the back key disabled, the page's script gets the key instead of the history. */
    default void setBackKeyEnable(boolean enable) {
        setButtonPlumbedToJs(KeyEvent.KEYCODE_BACK, !enable);
    }

    /** Lets the user zoom the page with the usual gestures. */
    default void setZoom() {
        WebSettings settings = ((WebView) getView()).getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    default void setTextZoom(int textZoom) {
        ((WebView) getView()).getSettings().setTextZoom(textZoom);
    }

    default int getTextZoom() {
        return ((WebView) getView()).getSettings().getTextZoom();
    }
}
