package com.welbefen.kit.ui.chat.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import android.app.Activity;
import android.widget.Toast;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;

/**
 * The chat's part that tells the user and the screens: notifications of new messages, and the
 * conversation list's refresh.
 */
public class ChatController {
    /** Broadcast to the conversation list screen: read the list again. */
    public static final String ACTION_REFRESH_CHAT_LIST = "com.welbefen.action.chat.list.refresh";
    /** The tag of the notifications of conversations (their id is the conversation's). */
    public static final String NOTIFICATION_TAG = "mx_chat";
    /** The extra of the launch intent a notification opens: the conversation's id. */
    public static final String EXTRA_CHAT_ID = "chat_id";
    private static final String CHANNEL_ID = "mx_chat_messages";

    private static ChatController instance;

    public static synchronized ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    public void refreshChatList(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH_CHAT_LIST), MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Shows the message as the notification of its conversation (a newer one takes its place);
     * update = true changes the shown one without sound. Nothing is shown when a listener of the
     * chat manager takes the announcing over (a vendor push service delivers it instead). Tapping
     * it opens the app with the conversation's id (EXTRA_CHAT_ID).
     */
    public void onChatNotify(Context context, ChatMessage message, boolean update) {
        if (!MXUIEngine.getInstance().getChatManager().isNotifyMessageValid(context, ChatManager.NOTIFY_MESSAGE_TYPE_CHAT)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.mx_chat_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open.putExtra(EXTRA_CHAT_ID, message.getChatID());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, message.getChatID(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getName())
                .setContentText(message.getContent())
                .setWhen(message.getCreatedTime())
                .setAutoCancel(true)
                .setOnlyAlertOnce(update)
                .setDefaults(update ? 0 : Notification.DEFAULT_ALL)
                .setContentIntent(pending)
                .build();
        manager.notify(NOTIFICATION_TAG, message.getChatID(), notification);
    }

    /** A plug-in message this user sends to the conversation now (its body the plug-in's JSON), still to be sent. */
    public ConversationMessage createNewPluginMessage(String json, int conversationID, int currentUserID) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        message.setBody_text(json);
        message.setConversation_id(conversationID);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(1);
        message.setLocal_id(WBSysUtils.getConversationMsgLocalId(15));
        message.convertPluginInfo();
        return message;
    }

    /** The conversation's last message is its newest stored one again. */
    public void updateConversationLastMessageByConversationID(Context context, int conversationID, int currentUserID) {
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        ConversationMessage last = helper.queryLastMessageByConversation(conversationID, currentUserID);
        if (last != null) {
            helper.updateConversationLastMessage(last, conversationID, currentUserID);
        }
    }

    /**
     * Puts the text (that of a message the user revoked) back into the draft of the conversation
     * on screen, to be edited and sent again.
     */
    public void addConversationEditContent(Context context, String content) {
        int conversationID = MXContext.getInstance().getCurrentConversationID();
        if (conversationID == MXContext.NO_CONVERSATION) {
            return;
        }
        DBStoreHelper helper = DBStoreHelper.getInstance(context);
        Conversation conversation = helper.queryConversationByID(conversationID);
        if (conversation != null) {
            String draft = conversation.getDraftText() == null ? "" : conversation.getDraftText();
            conversation.setDraftText(draft + content);
            helper.updateConversationDraftText(conversation);
        }
    }

    /**
     * Opens the app a "launchApp://id?k=v" address names, through the native operation registered
     * for it; says so when no part of the app opens it.
     */
    public void launchPluginByUrl(Activity activity, String url) {
        NativeOperation operation = new NativeOperation();
        operation.construct(url);
        if (!NativeOperationInvoker.getInstance().handleNativeInvoke(activity, operation, null)) {
            WBSysUtils.toast(activity, R.string.mx_circle_app_unavailable, Toast.LENGTH_SHORT);
        }
    }
}
