package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;

/**
 * The cloud drive's calls. The kit's server offers this app no cloud drive (the code names no
 * cloud drive call), so each ends with the message that the cloud drive is unavailable.
 */
public class PanService {

    /** Sends the drive's file to a conversation (or to people, when toUser). */
    public void sendToChat(long fileID, String targetID, boolean toUser, WBViewCallBack callBack) {
        callBack.failure(new MXError(0, ContextProvider.getContext().getString(R.string.mx_toast_cloud_drive_unavailable)));
    }
}
