/*
 * Stand-in for HuaweiPush of Huawei Mobile Services (com.huawei.hms), a device service that no
 * registry serves. Asked for the push token, it hands one back the way the service does: by the
 * broadcast "com.huawei.android.push.intent.REGISTRATION" to the app's PushReceiver (extra
 * "device_token"). The stand-in's token is "standin-hms-token-" and the app's package. Only the
 * members the app calls.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {

        public PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    Context context = client.getContext();
                    Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, "standin-hms-token-" + context.getPackageName());
                    context.sendBroadcast(intent);
                    return new TokenResult(0);
                }
            };
        }
    }
}
