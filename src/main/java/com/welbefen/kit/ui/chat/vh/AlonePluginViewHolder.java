package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.util.List;

/**
 * The row of a plug-in message that shows on its own, without a sender.
 */
public abstract class AlonePluginViewHolder extends BaseViewHolder {

    /** Binds messages[position]; isMulSelectedOpen shows the forward check boxes. */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen);
}
