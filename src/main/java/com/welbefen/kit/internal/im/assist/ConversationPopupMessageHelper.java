package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.ui.widget.CustomNoticWindow;

/**
 * Shows a message sent as a popup in the floating notice at the top of the screen
 * (CustomNoticWindow), once the app may draw over other apps.
 */
public class ConversationPopupMessageHelper {
    private static ConversationPopupMessageHelper instance;

    public static synchronized ConversationPopupMessageHelper getInstance() {
        if (instance == null) {
            instance = new ConversationPopupMessageHelper();
        }
        return instance;
    }

    /**
     * The notice's title is the conversation's name when it is stored, else the sender's name;
     * its text is the message's, without markup.
     */
    public void handleReceivedMessaage(final Context context, ConversationMessage message, int networkID) {
        String title = null;
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(message.getConversation_id(), message.getCurrent_user_id());
        if (conversation != null) {
            title = conversation.getConversation_name();
        }
        if (TextUtils.isEmpty(title)) {
            CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
            title = sender == null ? "" : sender.getName();
        }
        final String noticeTitle = title;
        final String text = message.getBody_text() == null ? "" : message.getBody_text().replaceAll("\\<.*?>", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new AppPermissionListener() {
                    @Override
                    public void handleOverLaySuccess() {
                        CustomNoticWindow.getInstance().showNoticWindow(context, null, noticeTitle, text, null);
                    }
                });
            }
        });
    }
}
