/*
 * Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize, not served): the called
 * members only. No share platform (WeChat, QQ, Weibo...) is on this device, so share() hands the
 * listener the result the SDK gives when a share can't be made: onStart, then onError.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private UMShareListener listener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new Throwable("No " + platform + " app on this device to share " + (web == null ? null : web.toUrl())));
        }
    }
}
