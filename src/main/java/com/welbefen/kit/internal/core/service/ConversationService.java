package com.welbefen.kit.internal.core.service;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;

/**
 * The conversations' data the kit keeps on the device.
 */
public class ConversationService {

    /** The public account with the OCU id that the user follows, or null. */
    public ConversationOcuInfo getOcuInfoByOcuId(Context context, int ocuId, int currentUserId) {
        ConversationOCUOwner owner = DBStoreHelper.getInstance(context).queryConversationOCUOwnerByOCUId(ocuId, currentUserId);
        if (owner == null) {
            return null;
        }
        ConversationOcuInfo info = new ConversationOcuInfo();
        info.setOcu_id(owner.getOcuID());
        info.setName(owner.getPerson_name());
        return info;
    }
}
