/*
 * Entry point of the attendance plugin.
 */
package com.garvanix.office;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * 
 * 考勤插件的入口
 */
public class ClockOnPlugin extends MXPlugin {

    /**
     * Ignores appInfo, showMode and viewId and just opens ClockOnHomeActivity.
     */
    public void start(Context context, MXAppInfo appInfo,
            String showMode, String viewId) {
        Intent intent = new Intent(context,ClockOnHomeActivity.class);
        context.startActivity(intent);
    }

}
