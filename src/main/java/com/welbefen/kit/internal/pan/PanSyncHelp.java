package com.welbefen.kit.internal.pan;

import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * The cloud drive's data of the user; the app has no cloud drive (mx_cloud_disk_enable off), so
 * a sync has nothing to read and succeeds at once.
 */
public class PanSyncHelp {
    private static PanSyncHelp instance;

    public static synchronized PanSyncHelp getInstance() {
        if (instance == null) {
            instance = new PanSyncHelp();
        }
        return instance;
    }

    public void syncPanData(boolean folders, boolean files, WBViewCallBack callBack) {
        callBack.success(null);
    }
}
