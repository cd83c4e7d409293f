package com.welbefen.kit.ui.web;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

/**
 * The web container's settings and hooks for the app.
 */
public class WebManager {

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    /** The screen showing now hears of a switch of network through this listener. */
    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void switchNetwork(int networkID) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkID);
        }
    }

    private MXJsonCallBack shareJSListener;

    /** The page that asked to share into a conversation hears which conversation it went to. */
    public MXJsonCallBack getShareJSListener() {
        return shareJSListener;
    }


    /** What a page's script asks of the web screen that shows it. */
    public interface OnWebViewUIChangeListener {
        void hideOptionMenu();

        void showOptionMenu();

        void hideWebViewTitle();

        void showWebViewHeader();

        void showWebViewTitle(String title);

        void setWebViewTitle(String title);

        void hideToolbar();

        void showToolbar();

        void closeWindow();

        void disableBackKey();

        void setHeaderColor(String json);

        void customHeaderMenu(String json);

        void showZoomPanel();

        void setPopupMenuBgColor(String json);

        void openUrlPage(String url);

        void closeWindowForResult(JSONArray args);
    }

    /** The loading of the page. */
    public interface OnWebkitStateChangeListener {
        void onPageStarted();

        void onProgressChanged(int progress);

        void onPageFinished();
    }

    public interface MXWebviewListener {
        boolean shouldOverrideUrlLoading(Context context, String url);

        Object onMessage(Context context, String id, Object data);
    }

    public interface WebViewPageEventListener {
        void onGoBack(String url);

        void finish();
    }

    /** A tap on an item of the menu the page set (customHeaderMenu), by the item's key. */
    public interface WebViewPopListener {
        void onPopItemClickListener(String key);
    }

    public interface OnShareClickListener {
        void onShareToChatClick();

        void onShareToCircleClick();
    }

    public interface OnCollectionClickListener {
        void onLinkCollection();
    }

    private final Map<String, OnWebViewUIChangeListener> uiChangeListeners = new HashMap<String, OnWebViewUIChangeListener>();
    private final List<WebViewPageEventListener> pageEventListeners = new ArrayList<WebViewPageEventListener>();
    private final List<WebViewPopListener> popListeners = new ArrayList<WebViewPopListener>();
    private OnWebkitStateChangeListener webkitStateChangeListener;
    private MXWebviewListener mxWebviewListener;
    private String currentAppId;
    private Activity webActivity;
    private boolean keyboardShown;

    /** Each web screen puts its listener under its own key (its hash code). */
    public void addOnWebViewUIChangeListener(String key, OnWebViewUIChangeListener listener) {
        uiChangeListeners.put(key, listener);
    }

    public OnWebViewUIChangeListener getOnWebViewUIChangeListener(String key) {
        return uiChangeListeners.get(key);
    }

    public void removeOnWebViewUIChangeListener(String key) {
        uiChangeListeners.remove(key);
    }

    public void setOnWebkitStateChangeListener(OnWebkitStateChangeListener listener) {
        this.webkitStateChangeListener = listener;
    }

    public OnWebkitStateChangeListener getOnWebkitStateChangeListener() {
        return webkitStateChangeListener;
    }

    public void setMxWebviewListener(MXWebviewListener listener) {
        this.mxWebviewListener = listener;
    }

    public void addWebViewPageEventListener(WebViewPageEventListener listener) {
        pageEventListeners.add(listener);
    }

    public void addPopListener(WebViewPopListener listener) {
        popListeners.add(listener);
    }

    public void removePopListener(WebViewPopListener listener) {
        popListeners.remove(listener);
    }

    public List<WebViewPopListener> getPopListenerList() {
        return popListeners;
    }

    /** The listener added last. */
    public WebViewPopListener getPopListener() {
        return popListeners.isEmpty() ? null : popListeners.get(popListeners.size() - 1);
    }

    /** The app sets no handler of its own for sharing to a chat or the circle. */
    public OnShareClickListener getOnShareClickListener() {
        return null;
    }

    /** The app sets no handler of its own for collecting a link. */
    public OnCollectionClickListener getOnCollectionClickListener() {
        return null;
    }

    /** The app gives web screens no header of its own. */
    public View getHeaderView() {
        return null;
    }

    public void setCurrentAppId(String appId) {
        this.currentAppId = appId;
    }

    public String getCurrentAppId() {
        return currentAppId;
    }

    /** The web screen in front. */
    public void setMxWebActivity(Activity activity) {
        this.webActivity = activity;
    }

    public void clearWebActivity() {
        this.webActivity = null;
    }

    public void setKeyboardShown(boolean shown) {
        this.keyboardShown = shown;
    }
}
