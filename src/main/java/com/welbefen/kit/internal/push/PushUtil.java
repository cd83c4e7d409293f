package com.welbefen.kit.internal.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Process;

import com.welbefen.kit.internal.core.PushConnectService;

import java.util.List;

/**
 * Push helpers.
 */
public class PushUtil {

    /**
     * Whether the push service (of service's class; the push connection service when service is
     * null) also runs in another process of the app, where it holds a connection of its own.
     */
    public static boolean isDuplicatePushServiceExist(Context context, Service service) {
        String name = service != null ? service.getClass().getName() : PushConnectService.class.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && name.equals(info.service.getClassName()) && info.pid != Process.myPid()) {
                return true;
            }
        }
        return false;
    }
}
