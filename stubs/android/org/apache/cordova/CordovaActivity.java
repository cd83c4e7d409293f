/*
 * Stand-in for the kit's build of Cordova's CordovaActivity: the served one
 * (org.apache.cordova:framework 10.1.1; the build renames it CordovaActivityBase, see
 * tools/android-resources.sh) with the members the kit's web screens call besides. It holds the
 * screen's WebManager and tells its page listener when a page starts and finishes loading.
 */
package org.apache.cordova;

import android.content.pm.ActivityInfo;

import com.welbefen.kit.ui.web.WebManager;

public class CordovaActivity extends CordovaActivityBase {

    private WebManager webManager;

    public WebManager getWebManager() {
        return webManager;
    }

    public void setWebManager(WebManager webManager) {
        this.webManager = webManager;
    }

    /** Puts back the orientation Cordova's settings ask for (preference "Orientation"). */
    public void setScreenOrientation() {
        String orientation = preferences.getString("Orientation", "default");
        if ("portrait".equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        WebManager.OnWebkitStateChangeListener listener = webManager == null ? null : webManager.getOnWebkitStateChangeListener();
        if (listener != null && "onPageStarted".equals(id)) {
            listener.onPageStarted();
        } else if (listener != null && "onPageFinished".equals(id)) {
            listener.onPageFinished();
        }
        return super.onMessage(id, data);
    }
}
