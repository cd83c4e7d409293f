package com.welbefen.kit.push.assist.huawei;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.welbefen.kit.api.MXAPI;

/**
 * Takes the push token Huawei's push service hands the app and keeps it, where HuaweiPushHelper
 * reads it to register the device with the kit server.
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        MXAPI.getInstance(context).saveKeyValue(context, HuaweiPushHelper.MX_PUSH_ASSISTENT_PREFERENCE_TOKEN, token);
    }
}
