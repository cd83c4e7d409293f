package com.welbefen.kit.internal.startup;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

/**
 * Start-up tasks of the kit, run with a listener that hears how they ended.
 */
public class MXAppLauncher {

    public interface MXTaskExecuteListener {
        void onComplete();

        void onFail(MXError error);
    }

    public interface MXLaunchTask {
        void execute(Context context, MXTaskExecuteListener listener);
    }
}
