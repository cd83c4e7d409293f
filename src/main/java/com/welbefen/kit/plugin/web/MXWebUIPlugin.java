/*
 * For each script call, the plug-in finds the screen's listener in WebManager, keyed by the
 * hosting activity's hash, and applies the change on the UI thread through change. execute always
 * returns true, so results reach the page only through the callback: an error when no screen is
 * found, the action is unknown or its arguments are bad, otherwise success. The header-menu
 * listener is the one state kept across calls, and it is removed when the plug-in is destroyed.
 */
package com.welbefen.kit.plugin.web;

import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Cordova plug-in (service "MXWebUI") through which a page's script changes the web screen
 * that shows it: the action names are those of WebManager.OnWebViewUIChangeListener, the screen's
 * listener, and the arguments its parameters. After customHeaderMenu, the page's callback gets
 * the key of each menu item tapped.
 */
public class MXWebUIPlugin extends CordovaPlugin {

    /**
     * The one menu listener this plug-in has registered; each customHeaderMenu replaces it, so
     * taps reach only the latest callback.
     */
    private WebManager.WebViewPopListener menuListener;

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final CordovaActivity activity = (CordovaActivity) cordova.getActivity();
        final WebManager webManager = activity.getWebManager();
        // The lookup key is the activity's hash code as text, e.g. hash 123 gives key "123".
        final WebManager.OnWebViewUIChangeListener screen = webManager == null ? null
                : webManager.getOnWebViewUIChangeListener(String.valueOf(activity.hashCode()));
        if (screen == null) {
            callbackContext.error("No web screen for this page");
            return true;
        }
        // First argument as text, or null when it is an array: ["#FF0000"] gives "#FF0000", while
        // customHeaderMenu's [[...]] gives null.
        final String text = args.length() > 0 && !(args.get(0) instanceof JSONArray) ? args.optString(0) : null;
        if ("customHeaderMenu".equals(action)) {
            // Removing the previous listener first keeps one listener per plug-in, so a tap is not
            // also sent to an older callback.
            if (menuListener != null) {
                webManager.removePopListener(menuListener);
            }
            menuListener = new WebManager.WebViewPopListener() {
                @Override
                public void onPopItemClickListener(String key) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, key);
                    // Keeping the callback open lets one customHeaderMenu call report every later
                    // tap, not only the first.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            };
            webManager.addPopListener(menuListener);
        }
        // View changes run on the UI thread; a JSONException thrown there is turned into the
        // callback's error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!change(screen, action, args, text)) {
                        callbackContext.error("Unknown action " + action);
                    } else if (!"customHeaderMenu".equals(action)) {
                        callbackContext.success();
                    }
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
        return true;
    }

    private boolean change(WebManager.OnWebViewUIChangeListener screen, String action, JSONArray args, String text) throws JSONException {
        if ("setWebViewTitle".equals(action)) {
            screen.setWebViewTitle(text);
        } else if ("showWebViewTitle".equals(action)) {
            screen.showWebViewTitle(text);
        } else if ("hideWebViewTitle".equals(action)) {
            screen.hideWebViewTitle();
        } else if ("showWebViewHeader".equals(action)) {
            screen.showWebViewHeader();
        } else if ("hideOptionMenu".equals(action)) {
            screen.hideOptionMenu();
        } else if ("showOptionMenu".equals(action)) {
            screen.showOptionMenu();
        } else if ("hideToolbar".equals(action)) {
            screen.hideToolbar();
        } else if ("showToolbar".equals(action)) {
            screen.showToolbar();
        } else if ("customHeaderMenu".equals(action)) {
            // Passes the item array as JSON text; a first argument that is not an array throws
            // JSONException, which is reported as an error.
            screen.customHeaderMenu(args.getJSONArray(0).toString());
        } else if ("setHeaderColor".equals(action)) {
            screen.setHeaderColor(text);
        } else if ("setPopupMenuBgColor".equals(action)) {
            screen.setPopupMenuBgColor(text);
        } else if ("showZoomPanel".equals(action)) {
            screen.showZoomPanel();
        } else if ("disableBackKey".equals(action)) {
            screen.disableBackKey();
        } else if ("openUrlPage".equals(action)) {
            screen.openUrlPage(text);
        } else if ("closeWindowForResult".equals(action)) {
            // Receives the whole argument array, not just the first value.
            screen.closeWindowForResult(args);
        } else if ("closeWindow".equals(action)) {
            screen.closeWindow();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the menu listener so WebManager no longer calls into this plug-in's
        // callback.
        if (menuListener != null) {
            ((CordovaActivity) cordova.getActivity()).getWebManager().removePopListener(menuListener);
        }
    }
}
