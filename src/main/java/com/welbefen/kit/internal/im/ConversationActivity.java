/*
 * Shows one conversation as a list of its newest stored messages and turns the rows' events into
 * actions. Row view holders post Messages to eventHandler on the main thread. handleRowEvent
 * chooses by msg.what: resending through ConversationMessageSender, a forward menu, a web page or
 * a person's details. Every send outcome and every outside reload rereads the database into the
 * same list the adapter holds. The static reloadMessages and showDownloadProgress reach the
 * resumed screen through a weak reference, so code with no handle on the activity can still update
 * it.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendFileViewHolder;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A conversation (extra "conversation_object"): its latest messages from the database, oldest
 * first, as ConversationMessageAdapter's rows. It hosts the rows' events: a failed message is sent
 * again, a long press offers to forward the message (the conversation selecter), links and
 * articles open in the web screen, an avatar shows its person. The people the person cache does
 * not know yet are asked of the server, so that the rows can name them.
 */
public class ConversationActivity extends BaseActivity {

    /** How many of the latest messages show. */
    private static final int MESSAGE_LIMIT = 100;

    /**
     * The screen last resumed, set in onResume; the weak reference lets the static methods find it
     * without keeping a closed screen in memory, and get() gives null once it has been collected.
     */
    private static WeakReference<ConversationActivity> shown;

    private Conversation conversation;
    private int currentUserID;
    private final List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
    private ConversationMessageAdapter adapter;
    private ListView list;

    /**
     * Bound to the main looper, so row events are handled on the UI thread; msg.what is the event,
     * and msg.obj is its message or, for EVENT_OPEN_URL, the url string.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleRowEvent(msg);
        }
    };

    /** Reads the messages of the conversation on screen again (force: even when nothing changed). */
    public static void reloadMessages(Context context, boolean force) {
        // Posts loadMessages to the main thread because it clears the list and notifies the
        // adapter, and callers may be on another thread; a finishing or collected screen is
        // skipped.
        final ConversationActivity activity = shown == null ? null : shown.get();
        if (activity != null && !activity.isFinishing()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.loadMessages();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation);
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
        // Needs a signed-in user with a current identity in MXCacheManager; its id goes into the
        // database query that reads the messages.
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (ListView) findViewById(R.id.message_list);
        // The adapter keeps this same list, so loadMessages refills it in place instead of
        // replacing it.
        adapter = new ConversationMessageAdapter(this, messages);
        adapter.setInterceptor(new MXChatMessageInterceptor());
        adapter.setHandler(eventHandler);
        // Multi-user rows only when the conversation's multi_user text is exactly "true"; any
        // other value, or null, counts as a one-to-one chat.
        adapter.setMultiUser("true".equals(conversation.getMulti_user()));
        adapter.setOnValueSelectListener(new ConversationMessageAdapter.OnValueSelectListener() {
            @Override
            public void isValueSelected(Boolean isValue) {
            }
        });
        list.setAdapter(adapter);
        // The title first uses what the person cache knows now; the callback below shows it again
        // and redraws the rows once the unknown people have been fetched from the server.
        showTitle();
        loadMessages();
        new ConversationService().loadUnknownUsers(this, conversation.getInterlocutor_user_ids(), new WBViewCallBack(this) {
            @Override
            public void success(Object result) {
                showTitle();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = new WeakReference<ConversationActivity>(this);
        // Marks this conversation as the one on screen while the activity is resumed; onPause
        // resets it to NO_CONVERSATION.
        MXContext.getInstance().setCurrentConversationID(conversation.getConversation_id());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MXContext.getInstance().setCurrentConversationID(MXContext.NO_CONVERSATION);
        // Audio started from a row stops when the screen leaves the foreground, and the adapter is
        // told so its rows stop showing playback.
        if (adapter.isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
        }
    }

    private void showTitle() {
        ((TextView) findViewById(R.id.title_name)).setText(GroupContactAdapter.nameOf(this, conversation));
    }

    private void loadMessages() {
        messages.clear();
        // Up to MESSAGE_LIMIT messages for this conversation and user, in the order DBStoreHelper
        // returns them.
        messages.addAll(DBStoreHelper.getInstance(this).queryMessageList(conversation.getConversation_id(), currentUserID, MESSAGE_LIMIT));
        adapter.notifyDataSetChanged();
        // Scrolls to the last row, which holds the newest message.
        list.setSelection(messages.size() - 1);
    }

    private void handleRowEvent(Message msg) {
        // Only a ConversationMessage payload becomes message; EVENT_OPEN_URL carries a String,
        // which stays in msg.obj and is read from there.
        ConversationMessage message = msg.obj instanceof ConversationMessage ? (ConversationMessage) msg.obj : null;
        switch (msg.what) {
            case BaseViewHolder.EVENT_RESEND:
                resend(message);
                break;
            case BaseViewHolder.EVENT_LONG_CLICK:
                showMessageMenu(message);
                break;
            case BaseViewHolder.EVENT_SHARE_LINK: {
                ShareLink link = message.getShareLink();
                if (link != null && link.getUrl() != null) {
                    MXWebActivity.loadUrl(this, link.getUrl());
                }
                break;
            }
            case BaseViewHolder.EVENT_OPEN_URL:
                MXWebActivity.loadUrl(this, (String) msg.obj);
                break;
            case BaseViewHolder.EVENT_OPEN_PERSON:
                WBSysUtils.viewPersonInfo(this, message.getSender_id());
                break;
            default:
                break;
        }
    }

    /** Sends a message that failed again (a text or a link; a file goes up again). */
    private void resend(ConversationMessage message) {
        // The new send state is stored and the row redrawn before sending starts, so the row and
        // the database agree while the send runs.
        message.setMessageSendState(1);
        DBStoreHelper.getInstance(this).updateLocalMessage(message);
        adapter.notifyDataSetChanged();
        // Each outcome rereads the messages from the database to redraw the rows; a new
        // conversation also replaces the one this screen uses for later sends and reloads.
        ConversationMessageSender.ConversationMessageSendedCallBack callBack = new ConversationMessageSender.ConversationMessageSendedCallBack() {
            @Override
            public void onNewConversationSuccess(Conversation newConversation) {
                conversation = newConversation;
                loadMessages();
            }

            @Override
            public void onMessageSendFail(MXError error) {
                loadMessages();
            }

            @Override
            public void onMessageReplySuccess(Conversation target, ConversationMessage sent) {
                loadMessages();
            }
        };
        ConversationMessageSender sender = ConversationMessageSender.getInstance();
        // The first matching case wins. A share_link message goes as a link whatever files it has.
        // Otherwise, upload files with a file_id of 0 or below are uploaded again. A file_id such
        // as 42 sends the file message even when upload files are listed. Anything else goes as
        // text.
        if ("share_link".equals(message.getMessage_type())) {
            sender.sendGraphMessage(this, conversation, message, callBack);
        } else if (message.getUploadFiles() != null && !message.getUploadFiles().isEmpty() && message.getFile_id() <= 0) {
            sender.uploadAttachments(this, conversation, message, callBack);
        } else if (message.getFile_id() > 0) {
            sender.sendAttachmentsMessage(this, conversation, message, callBack);
        } else {
            sender.sendTextMessage(this, conversation, message, callBack);
        }
    }

    /** A long press offers to forward the message to another conversation. */
    private void showMessageMenu(final ConversationMessage message) {
        new android.app.AlertDialog.Builder(this)
                .setItems(new String[] { getString(R.string.mx_forward) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selecter takes a list of messages to forward, so this one is wrapped
                        // in a list of one.
                        ArrayList<ConversationMessage> forward = new ArrayList<ConversationMessage>();
                        forward.add(message);
                        Intent intent = new Intent(ConversationActivity.this, ConversationSelecterActivity.class);
                        intent.putExtra("forward_messages", forward);
                        intent.putExtra("app2app_data_type", 5);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Shows how far the download of the message's file is (0 to 100; 100: it ended, the row shows
     * whether the file is here) on its row, when the conversation on screen shows it.
     */
    public static void showDownloadProgress(ConversationMessage message, int progress) {
        // Walks only the rows now on screen, giving every file row's holder the message and
        // progress; a row scrolled away, or no conversation on screen, gets nothing. It touches
        // views directly, so it must be called on the main thread.
        ConversationActivity activity = shown == null ? null : shown.get();
        for (int i = 0; activity != null && i < activity.list.getChildCount(); i++) {
            Object holder = activity.list.getChildAt(i).getTag();
            if (holder instanceof DefaultReceiveFileViewHolder) {
                ((DefaultReceiveFileViewHolder) holder).setDownloading_progress(message, progress);
            } else if (holder instanceof DefaultSendFileViewHolder) {
                ((DefaultSendFileViewHolder) holder).setDownloading_progress(message, progress);
            }
        }
    }
}
