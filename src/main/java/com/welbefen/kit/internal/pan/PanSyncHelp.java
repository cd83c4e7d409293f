package com.welbefen.kit.internal.pan;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Syncs the cloud drive's data of the signed-in user. The kit's server offers this app no cloud
 * drive (the code names no cloud drive call), so a sync ends with the message that the cloud drive
 * is unavailable.
 */
public class PanSyncHelp {

    private static PanSyncHelp instance;

    public static synchronized PanSyncHelp getInstance() {
        if (instance == null) {
            instance = new PanSyncHelp();
        }
        return instance;
    }

    public void syncPanData(boolean syncFolders, boolean syncFiles, WBViewCallBack callBack) {
        if (callBack != null) {
            callBack.failure(new MXError(0, ContextProvider.getContext().getString(R.string.mx_toast_cloud_drive_unavailable)));
        }
    }
}
