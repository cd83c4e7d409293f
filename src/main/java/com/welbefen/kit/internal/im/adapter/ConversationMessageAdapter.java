/*
 * Feeds a ListView with chat rows. Each ConversationMessage in the caller's list is mapped from
 * its mode to one of 24 view types. getView then builds or recycles a view holder for that type
 * and binds the message to it. Holders come from the MXChatMessageInterceptor, except the two
 * placeholder types, which are built directly. All rows share state through the adapter: the voice
 * engine, the event handler, the multi-user and selection-mode flags, and each message's forward
 * mark, which drives multi-select. onPlayingCompletion walks the list to chain playback of unread
 * received voice messages, and updateUploadProgress schedules a delayed redraw.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.view.dialog.FileConversationClickDialog;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.BigPlaceHolderViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultAlonePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveNoFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceivePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendNoFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendPluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.PlaceHolderViewHolder;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The interceptor and the value-select listener must be set before the list is shown or a row is
 * toggled. getView calls the interceptor, and the selection callbacks call mOnValueSelectListener,
 * without null checks, so either one missing raises NullPointerException at that point.
 */
public class ConversationMessageAdapter extends BaseAdapter {

    /**
     * Passed only to the notification holder's init, together with the row position; no other row
     * type receives it.
     */
    private int newMarkMessageID;
    /**
     * Used to build holders and row views and to reach the file table, the API object and the main
     * looper. The adapter keeps it for its whole lifetime.
     */
    private Context mContext;
    /**
     * Held by reference, not copied. Messages the caller adds or removes appear only after
     * notifyDataSetChanged, and the forward marks set during selection are written into the
     * caller's own message objects.
     */
    private List<ConversationMessage> messageList;

    /**
     * Handed to every selectable and article row on each bind through setViewEventHandler, and to
     * the voice engine when set. It stays null until setHandler is called.
     */
    private Handler handler;

    /**
     * One engine is shared by every voice row, so playing state and the playing position are kept
     * in one place for the whole list. The constructor replaces the null with a
     * PlayVoiceEngineImpl.
     */
    private PlayVoiceEngine playVoiceEngine = null;

    /**
     * Applied on every bind as setNeedSenderName, so a change reaches all visible rows at the next
     * notifyDataSetChanged, recycled ones included.
     */
    private boolean isMultiUser = false;

    /**
     * Unlike the multi-user flag, this reaches a holder only when the holder is created. Views
     * already built and later recycled keep the value they were made with.
     */
    private boolean isOCUConversation;

    /**
     * Like the OCU flag, this is given to holders at creation only. A holder recovered from a
     * recycled view keeps whatever id was current when it was built.
     */
    private int direct_to_user_id;

    //自定义需要拦截的消息提供者
    private MXChatMessageInterceptor interceptor = null;

    /**
     * Boxed flag for selection mode. getView passes it to each selectable row's init and
     * check-state call, and isSelectedShow reads it back with null treated as false.
     */
    private Boolean isSelectedShow = false;

    private int addLoadMessageSize = 0;

    /**
     * Links the voice engine and this adapter both ways: the adapter delegates play state to the
     * engine, and the engine is given a reference back to the adapter. The engine's handler is
     * attached later, in setHandler.
     */
    public ConversationMessageAdapter(Context context, List<ConversationMessage> messageList) {
        this.mContext = context;
        this.messageList = messageList;
        playVoiceEngine = new PlayVoiceEngineImpl();
        ((PlayVoiceEngineImpl) playVoiceEngine).setAdapter(this);
    }

    /**
     * Takes effect only for holders created after the call, because getView applies it only when
     * convertView is null.
     */
    public void setOCUConversation(boolean OCUConversation) {
        isOCUConversation = OCUConversation;
    }

    /**
     * Same timing as the OCU flag: only holders built after this call see the new id.
     */
    public void setDirect_to_user_id(int direct_to_user_id) {
        this.direct_to_user_id = direct_to_user_id;
    }

    /**
     * Reads the shared engine, so it reflects playback started from any voice row in the list.
     */
    public boolean isPlaying() {
        return playVoiceEngine.isPlaying();
    }

    /**
     * Writes straight through to the shared engine; the adapter itself keeps no copy of the
     * playing state.
     */
    public void setPlaying(boolean playing) {
        playVoiceEngine.setPlaying(playing);
    }

    /**
     * The engine gets the handler at once. Rows get it at their next bind, because getView passes
     * the current field value each time a row is bound.
     */
    public void setHandler(Handler msgHandler) {
        this.handler = msgHandler;
        ((PlayVoiceEngineImpl) playVoiceEngine).setHandler(msgHandler);
    }

    /**
     * Supplies every holder except the two placeholders. getView uses it whenever a fresh row view
     * is needed, so it must be set before the first layout pass.
     */
    public void setInterceptor(MXChatMessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Triggers no redraw; the new id reaches notification rows only when they are next bound.
     */
    public void setNewMarkMessageID(int newMarkMessageID) {
        this.newMarkMessageID = newMarkMessageID;
    }

    /**
     * Stored only. Visible rows pick it up when they are rebound, since every message case
     * reapplies it through setNeedSenderName.
     */
    public void setMultiUser(boolean isMultiUser) {
        this.isMultiUser = isMultiUser;
    }

    /**
     * Rows track the shared list one to one; for an empty list this is zero and getView is never
     * called.
     */
    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the caller's message object itself, so changes made through it show up in the
        // adapter's list.
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever messages are inserted or removed
        // above a row. BaseAdapter reports ids as not stable, which matches this.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, 0 through 23. ListView sizes its
        // per-type recycling pools from this count, and a type outside that range breaks view
        // recycling.
        return 24;
    }

    /**
     * Maps each message mode to a fixed number. Both switches in getView create and recover
     * holders by these same numbers, so a renumbering has to change all three places together.
     * Send and receive variants get separate numbers because they use different holder classes.
     */
    @Override
    public int getItemViewType(int position) {

        // The cast is redundant with the generic list type but harmless; the mode read here is the
        // same one getView later switches on for binding.
        ConversationMessage currentMessage = (ConversationMessage) messageList.get(position);

        // Switching on an enum throws NullPointerException if a message has no mode, before any
        // case is reached.
        switch (currentMessage.getMessageMode()) {
            case SYSTEM: {
                return 0;
            }
            case ARTICLE_SINGLE: {
                return 1;
            }
            case ARTICLE_MULTI: {
                return 2;
            }
            case RECEIVE_TEXT: {
                return 3;
            }
            case SENDER_TEXT: {
                return 4;
            }
            case RECEIVE_VOICE: {
                return 5;
            }
            case SENDER_VOICE: {
                return 6;
            }
            case RECEIVE_IMAGE: {
                return 7;
            }
            case SENDER_IMAGE: {
                return 8;
            }
            case RECEIVE_VIDEO: {
                return 9;
            }
            case SENDER_VIDEO: {
                return 10;
            }
            // Share-link messages use the GRAPH modes; types 11 and 12 are built with the
            // share-link holders.
            case RECEIVE_GRAPH: {
                return 11;
            }
            case SENDER_GRAPH: {
                return 12;
            }
            case RECEIVE_FILE: {
                return 13;
            }
            case SENDER_FILE: {
                return 14;
            }
            case RECEIVE_PLUGIN: {
                return 15;
            }
            case SENDER_PLUGIN: {
                return 16;
            }
            case ALONE_PLUGIN: {
                return 17;
            }
            case NOTIFICATION: {
                return 18;
            }
            case REVOKED: {
                return 19;
            }
            // The two placeholder types are only created in getView; the binding switch has no
            // case for them, so their rows are shown as built.
            case PLACE_HOLDER: {
                return 20;
            }
            case BIG_PLACE_HOLDER: {
                return 21;
            }
            case RECEIVE_NO_FILE: {
                return 22;
            }
            case SENDER_NO_FILE: {
                return 23;
            }
        }
        // Any mode not listed here falls back to type 0 and gets a system-message holder. That
        // holder is bound only when the mode really is SYSTEM.
        return 0;
    }

    /**
     * Works in two stages. First it gets a holder for the row's view type: with nothing to recycle
     * it creates the holder and view and stores the holder in the view's tag, otherwise it reads
     * the tag back. Then it binds the message by switching on its mode. ListView only passes a
     * convertView that was made for the same view type, which is what makes each tag cast match.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched once, so the type used for holder lookup and the mode used for binding come from
        // the same message.
        ConversationMessage message = messageList.get(position);
        int viewType = getItemViewType(position);
        // One local per holder class. At most one is assigned per call, and the binding switch
        // reads only the one matching the message mode.
        SystemMessageViewHolder systemMessageViewHolder = null;
        ArticleSingleViewHolder articleSingleViewHolder = null;
        ArticleMultiViewHolder articleMultiViewHolder = null;
        ReceiveTextViewHolder receiveTextViewHolder = null;
        SendTextViewHolder sendTextViewHolder = null;
        ReceiveVoiceViewHolder receiveVoiceViewHolder = null;
        SendVoiceViewHolder sendVoiceViewHolder = null;
        ReceiveImageViewHolder receiveImageViewHolder = null;
        SendImageViewHolder sendImageViewHolder = null;
        ReceiveVideoViewHolder receiveVideoViewHolder = null;
        SendVideoViewHolder sendVideoViewHolder = null;
        ReceiveShareLinkViewHolder receiveShareLinkViewHolder = null;
        SendShareLinkViewHolder sendShareLinkViewHolder = null;
        ReceiveFileViewHolder receiveFileViewHolder = null;
        SendFileViewHolder sendFileViewHolder = null;
        ReceivePluginViewHolder receivePluginViewHolder = null;
        SendPluginViewHolder sendPluginViewHolder = null;
        AlonePluginViewHolder alonePluginViewHolder = null;
        NotificationMessageViewHolder notificationMessageViewHolder = null;
        RevokedMessageViewHolder revokedMessageViewHolder = null;
        ReceiveNoFileViewHolder receiveNoFileViewHolder = null;
        SendNoFileViewHolder sendNoFileViewHolder = null;

        // Creation branch: the conversation settings are pushed into the new holder here and
        // nowhere else. The holder then builds its view, which stores it as the tag for later
        // reuse.
        if (convertView == null) {
            switch (viewType) {
                case 0: {
                    // With no interceptor set, this throws on the first row that needs a new view;
                    // every non-placeholder case below depends on it the same way.
                    systemMessageViewHolder = interceptor.getSystemMessageViewHolder();
                    systemMessageViewHolder.setOCUConversation(isOCUConversation);
                    // The view is produced by the holder itself, and the tag set right after is
                    // the only link that lets the reuse branch find this holder again.
                    convertView = systemMessageViewHolder.createCurrentView(mContext);
                    convertView.setTag(systemMessageViewHolder);
                    break;
                }
                case 1: {
                    articleSingleViewHolder = interceptor.getArticleSingleViewHolder();
                    articleSingleViewHolder.setOCUConversation(isOCUConversation);
                    convertView = articleSingleViewHolder.createCurrentView(mContext);
                    convertView.setTag(articleSingleViewHolder);
                    break;
                }
                case 2: {
                    articleMultiViewHolder = interceptor.getArticleMultiViewHolder();
                    articleMultiViewHolder.setOCUConversation(isOCUConversation);
                    convertView = articleMultiViewHolder.createCurrentView(mContext);
                    convertView.setTag(articleMultiViewHolder);
                    break;
                }
                case 3: {
                    receiveTextViewHolder = interceptor.getReceiveTextViewHolder();
                    receiveTextViewHolder.setOCUConversation(isOCUConversation);
                    // Text, voice, image, sending video, share-link, file, plugin, alone-plugin
                    // and no-file holders receive the direct user id at creation. The other
                    // holders are created without it.
                    receiveTextViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveTextViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveTextViewHolder);
                    break;
                }
                case 4: {
                    sendTextViewHolder = interceptor.getSendTextViewHolder();
                    sendTextViewHolder.setOCUConversation(isOCUConversation);
                    sendTextViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendTextViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendTextViewHolder);
                    break;
                }
                case 5: {
                    receiveVoiceViewHolder = interceptor.getReceiveVoiceViewHolder();
                    receiveVoiceViewHolder.setOCUConversation(isOCUConversation);
                    receiveVoiceViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveVoiceViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveVoiceViewHolder);
                    break;
                }
                case 6: {
                    sendVoiceViewHolder = interceptor.getSendVoiceViewHolder();
                    sendVoiceViewHolder.setOCUConversation(isOCUConversation);
                    sendVoiceViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendVoiceViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendVoiceViewHolder);
                    break;
                }
                case 7: {
                    receiveImageViewHolder = interceptor.getReceiveImageViewHolder();
                    receiveImageViewHolder.setOCUConversation(isOCUConversation);
                    receiveImageViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveImageViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveImageViewHolder);
                    break;
                }
                case 8: {
                    sendImageViewHolder = interceptor.getSendImageViewHolder();
                    sendImageViewHolder.setOCUConversation(isOCUConversation);
                    sendImageViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendImageViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendImageViewHolder);
                    break;
                }
                case 9: {
                    receiveVideoViewHolder = interceptor.getReceiveVideoViewHolder();
                    receiveVideoViewHolder.setOCUConversation(isOCUConversation);
                    convertView = receiveVideoViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveVideoViewHolder);
                    break;
                }
                case 10: {
                    sendVideoViewHolder = interceptor.getSendVideoViewHolder();
                    sendVideoViewHolder.setOCUConversation(isOCUConversation);
                    sendVideoViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendVideoViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendVideoViewHolder);
                    break;
                }
                case 11: {
                    receiveShareLinkViewHolder = interceptor.getReceiveShareLinkViewHolder();
                    receiveShareLinkViewHolder.setOCUConversation(isOCUConversation);
                    receiveShareLinkViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveShareLinkViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveShareLinkViewHolder);
                    break;
                }
                case 12: {
                    sendShareLinkViewHolder = interceptor.getSendShareLinkViewHolder();
                    sendShareLinkViewHolder.setOCUConversation(isOCUConversation);
                    sendShareLinkViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendShareLinkViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendShareLinkViewHolder);
                    break;
                }
                case 13: {
                    receiveFileViewHolder = interceptor.getReceiveFileViewHolder();
                    receiveFileViewHolder.setOCUConversation(isOCUConversation);
                    receiveFileViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveFileViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveFileViewHolder);
                    break;
                }
                case 14: {
                    sendFileViewHolder = interceptor.getSendFileViewHolder();
                    sendFileViewHolder.setOCUConversation(isOCUConversation);
                    sendFileViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendFileViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendFileViewHolder);
                    break;
                }
                case 15: {
                    receivePluginViewHolder = interceptor.getReceivePluginViewHolder();
                    receivePluginViewHolder.setOCUConversation(isOCUConversation);
                    receivePluginViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receivePluginViewHolder.createCurrentView(mContext);
                    convertView.setTag(receivePluginViewHolder);
                    break;
                }
                case 16: {
                    sendPluginViewHolder = interceptor.getSendPluginViewHolder();
                    sendPluginViewHolder.setOCUConversation(isOCUConversation);
                    sendPluginViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendPluginViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendPluginViewHolder);
                    break;
                }
                case 17: {
                    alonePluginViewHolder = interceptor.getAlonePluginViewHolder();
                    alonePluginViewHolder.setOCUConversation(isOCUConversation);
                    alonePluginViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = alonePluginViewHolder.createCurrentView(mContext);
                    convertView.setTag(alonePluginViewHolder);
                    break;
                }
                case 18: {
                    // Notification holders take only the OCU flag at creation; their new-mark id
                    // arrives at bind time instead.
                    notificationMessageViewHolder = interceptor.getNotificationMessageViewHolder();
                    notificationMessageViewHolder.setOCUConversation(isOCUConversation);
                    convertView = notificationMessageViewHolder.createCurrentView(mContext);
                    convertView.setTag(notificationMessageViewHolder);
                    break;
                }
                case 19: {
                    revokedMessageViewHolder = interceptor.getRevokedMessageViewHolder();
                    revokedMessageViewHolder.setOCUConversation(isOCUConversation);
                    convertView = revokedMessageViewHolder.createCurrentView(mContext);
                    convertView.setTag(revokedMessageViewHolder);
                    break;
                }
                case 20: {
                    // Placeholder holders are instantiated directly, so an interceptor cannot
                    // replace them.
                    PlaceHolderViewHolder placeHolderViewHolder = new PlaceHolderViewHolder();
                    placeHolderViewHolder.setOCUConversation(isOCUConversation);
                    convertView = placeHolderViewHolder.createCurrentView(mContext);
                    convertView.setTag(placeHolderViewHolder);
                    break;
                }
                case 21: {
                    // The big placeholder reuses the local name of the small one; each is scoped
                    // to its own case block.
                    BigPlaceHolderViewHolder placeHolderViewHolder = new BigPlaceHolderViewHolder();
                    placeHolderViewHolder.setOCUConversation(isOCUConversation);
                    convertView = placeHolderViewHolder.createCurrentView(mContext);
                    convertView.setTag(placeHolderViewHolder);
                    break;
                }
                case 22: {
                    receiveNoFileViewHolder = interceptor.getReceiveNoFileViewHolder();
                    receiveNoFileViewHolder.setOCUConversation(isOCUConversation);
                    receiveNoFileViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = receiveNoFileViewHolder.createCurrentView(mContext);
                    convertView.setTag(receiveNoFileViewHolder);
                    break;
                }
                case 23: {
                    sendNoFileViewHolder = interceptor.getSendNoFileViewHolder();
                    sendNoFileViewHolder.setOCUConversation(isOCUConversation);
                    sendNoFileViewHolder.setDirect_to_user_id(direct_to_user_id);
                    convertView = sendNoFileViewHolder.createCurrentView(mContext);
                    convertView.setTag(sendNoFileViewHolder);
                    break;
                }
            }
        } else {
            // Reuse branch: the holder stored at creation is cast back by type. The OCU flag and
            // direct user id it was created with are not refreshed here.
            switch (viewType) {
                case 0: {
                    systemMessageViewHolder = (SystemMessageViewHolder) convertView.getTag();
                    break;
                }
                case 1: {
                    articleSingleViewHolder = (ArticleSingleViewHolder) convertView.getTag();
                    break;
                }
                case 2: {
                    articleMultiViewHolder = (ArticleMultiViewHolder) convertView.getTag();
                    break;
                }
                case 3: {
                    receiveTextViewHolder = (ReceiveTextViewHolder) convertView.getTag();
                    break;
                }
                case 4: {
                    sendTextViewHolder = (SendTextViewHolder) convertView.getTag();
                    break;
                }
                case 5: {
                    receiveVoiceViewHolder = (ReceiveVoiceViewHolder) convertView.getTag();
                    break;
                }
                case 6: {
                    sendVoiceViewHolder = (SendVoiceViewHolder) convertView.getTag();
                    break;
                }
                case 7: {
                    receiveImageViewHolder = (ReceiveImageViewHolder) convertView.getTag();
                    break;
                }
                case 8: {
                    sendImageViewHolder = (SendImageViewHolder) convertView.getTag();
                    break;
                }
                case 9: {
                    receiveVideoViewHolder = (ReceiveVideoViewHolder) convertView.getTag();
                    break;
                }
                case 10: {
                    sendVideoViewHolder = (SendVideoViewHolder) convertView.getTag();
                    break;
                }
                case 11: {
                    receiveShareLinkViewHolder = (ReceiveShareLinkViewHolder) convertView.getTag();
                    break;
                }
                case 12: {
                    sendShareLinkViewHolder = (SendShareLinkViewHolder) convertView.getTag();
                    break;
                }
                case 13: {
                    receiveFileViewHolder = (ReceiveFileViewHolder) convertView.getTag();
                    break;
                }
                case 14: {
                    sendFileViewHolder = (SendFileViewHolder) convertView.getTag();
                    break;
                }
                case 15: {
                    receivePluginViewHolder = (ReceivePluginViewHolder) convertView.getTag();
                    break;
                }
                case 16: {
                    sendPluginViewHolder = (SendPluginViewHolder) convertView.getTag();
                    break;
                }
                case 17: {
                    alonePluginViewHolder = (AlonePluginViewHolder) convertView.getTag();
                    break;
                }
                case 18: {
                    notificationMessageViewHolder = (NotificationMessageViewHolder) convertView.getTag();
                    break;
                }
                case 19: {
                    revokedMessageViewHolder = (RevokedMessageViewHolder) convertView.getTag();
                    break;
                }
                case 20: {
                    PlaceHolderViewHolder placeHolderViewHolder = (PlaceHolderViewHolder) convertView.getTag();
                    break;
                }
                case 21: {
                    BigPlaceHolderViewHolder placeHolderViewHolder = (BigPlaceHolderViewHolder) convertView.getTag();
                    break;
                }
                case 22: {
                    receiveNoFileViewHolder = (ReceiveNoFileViewHolder) convertView.getTag();
                    break;
                }
                case 23: {
                    sendNoFileViewHolder = (SendNoFileViewHolder) convertView.getTag();
                    break;
                }
            }
        }

        // Binding switch keyed on the message mode. Because getItemViewType derived the type from
        // the same mode, the holder assigned above is the one read here. Modes with no case,
        // including both placeholders, are returned without binding.
        switch (message.getMessageMode()) {
            case SYSTEM: {
                // System rows get neither the event handler nor the selection flag, and cannot be
                // marked for forwarding.
                systemMessageViewHolder.init(mContext, position, messageList);
                break;
            }
            case ARTICLE_SINGLE: {
                // Article rows take the event handler but no sender-name or selection settings.
                articleSingleViewHolder.setViewEventHandler(handler);
                articleSingleViewHolder.init(mContext, position, messageList);
                break;
            }
            case ARTICLE_MULTI: {
                articleMultiViewHolder.setViewEventHandler(handler);
                articleMultiViewHolder.init(mContext, position, messageList);
                break;
            }
            case RECEIVE_TEXT: {
                // Reapplied on every bind, so a recycled holder always carries the adapter's
                // current handler.
                receiveTextViewHolder.setViewEventHandler(handler);
                // Shows sender names in multi-user chats. Reapplied on each bind so a change
                // reaches recycled rows too.
                receiveTextViewHolder.setNeedSenderName(isMultiUser);
                // The four-argument init passes the selection-mode flag along with the row's
                // position and the shared list.
                receiveTextViewHolder.init(mContext, position, messageList, isSelectedShow);
                // The cast requires the interceptor to return a DefaultReceiveTextViewHolder or a
                // subclass of it; any other ReceiveTextViewHolder fails here with
                // ClassCastException. Each selectable mode below has the same rule for its own
                // Default holder type.
                final DefaultReceiveTextViewHolder defaultReceiveTextViewHolder = (DefaultReceiveTextViewHolder) receiveTextViewHolder;
                // A new listener replaces the old one on every bind, so a recycled holder reports
                // for the position it was last bound to, not the one it was created for.
                defaultReceiveTextViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        // The check state reported by the row becomes the message's forward mark,
                        // which getSelectedMessage later collects.
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        // Redraws all visible rows; rebinding each one reapplies its check state
                        // through setImgbtnView.
                        notifyDataSetChanged();
                        // The selection is recomputed from all forward marks on every toggle. For
                        // example, with two messages marked and one just cleared, the size is 1
                        // and the listener hears true. Clearing the last mark gives size 0 and
                        // false.
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                // Sets the check state from this message's mark. Without it, a recycled row could
                // keep showing the state of the message it displayed before. The second argument
                // always equals the message's forward mark.
                if (messageList.get(position).isForward())
                    defaultReceiveTextViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveTextViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Same selection wiring as the receiving text case, using the sending text holder.
            case SENDER_TEXT: {
                sendTextViewHolder.setViewEventHandler(handler);
                sendTextViewHolder.setNeedSenderName(isMultiUser);
                sendTextViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendTextViewHolder from the interceptor, as the receiving case
                // does for its own type.
                final DefaultSendTextViewHolder defaultSendTextViewHolder = (DefaultSendTextViewHolder) sendTextViewHolder;
                defaultSendTextViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        // The full redraw also refreshes rows of other modes, since any row's
                        // check state may sit next to the toggled one on screen.
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }
                    }
                });
                // Restores the sent message's own check state on a possibly recycled row.
                if (messageList.get(position).isForward())
                    defaultSendTextViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendTextViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case RECEIVE_VOICE: {
                receiveVoiceViewHolder.setViewEventHandler(handler);
                receiveVoiceViewHolder.setNeedSenderName(isMultiUser);
                // Voice rows share the adapter's single engine. It is attached before init, so it
                // is in place by the time the row is bound.
                receiveVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
                receiveVoiceViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires the interceptor's receiving voice holder to be a
                // DefaultReceiveVoiceViewHolder.
                final DefaultReceiveVoiceViewHolder defaultReceiveVoiceViewHolder = (DefaultReceiveVoiceViewHolder) receiveVoiceViewHolder;
                defaultReceiveVoiceViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        // Toggling a voice row's mark redraws every row through the same full
                        // refresh as other modes.
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceiveVoiceViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveVoiceViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case SENDER_VOICE: {
                sendVoiceViewHolder.setViewEventHandler(handler);
                // The sending voice case attaches the engine before the sender-name flag, the
                // reverse of the receiving case; in both, everything is set before init.
                sendVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
                sendVoiceViewHolder.setNeedSenderName(isMultiUser);
                sendVoiceViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendVoiceViewHolder from the interceptor.
                final DefaultSendVoiceViewHolder defaultSendVoiceViewHolder = (DefaultSendVoiceViewHolder) sendVoiceViewHolder;
                defaultSendVoiceViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendVoiceViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendVoiceViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Image, video, share-link, plugin and no-file cases repeat the text-row sequence:
            // handler, sender-name flag, init with the selection flag, listener, then check state.
            case RECEIVE_IMAGE: {
                receiveImageViewHolder.setViewEventHandler(handler);
                receiveImageViewHolder.setNeedSenderName(isMultiUser);
                receiveImageViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultReceiveImageViewHolder from the interceptor.
                final DefaultReceiveImageViewHolder defaultReceiveImageViewHolder = (DefaultReceiveImageViewHolder) receiveImageViewHolder;
                defaultReceiveImageViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceiveImageViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveImageViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case SENDER_IMAGE: {
                sendImageViewHolder.setViewEventHandler(handler);
                sendImageViewHolder.setNeedSenderName(isMultiUser);
                sendImageViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendImageViewHolder from the interceptor.
                final DefaultSendImageViewHolder defaultSendImageViewHolder = (DefaultSendImageViewHolder) sendImageViewHolder;
                defaultSendImageViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendImageViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendImageViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case RECEIVE_VIDEO: {
                receiveVideoViewHolder.setViewEventHandler(handler);
                receiveVideoViewHolder.setNeedSenderName(isMultiUser);
                receiveVideoViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultReceiveVideoViewHolder from the interceptor.
                final DefaultReceiveVideoViewHolder defaultReceiveVideoViewHolder = (DefaultReceiveVideoViewHolder) receiveVideoViewHolder;
                defaultReceiveVideoViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceiveVideoViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveVideoViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case SENDER_VIDEO: {
                sendVideoViewHolder.setViewEventHandler(handler);
                sendVideoViewHolder.setNeedSenderName(isMultiUser);
                sendVideoViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendVideoViewHolder from the interceptor.
                final DefaultSendVideoViewHolder defaultSendVideoViewHolder = (DefaultSendVideoViewHolder) sendVideoViewHolder;
                defaultSendVideoViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendVideoViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendVideoViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // GRAPH modes are bound with the share-link holders obtained for types 11 and 12.
            case RECEIVE_GRAPH: {
                receiveShareLinkViewHolder.setViewEventHandler(handler);
                receiveShareLinkViewHolder.setNeedSenderName(isMultiUser);
                receiveShareLinkViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultReceiveShareLinkViewHolder from the interceptor.
                final DefaultReceiveShareLinkViewHolder defaultReceiveShareLinkViewHolder = (DefaultReceiveShareLinkViewHolder) receiveShareLinkViewHolder;
                defaultReceiveShareLinkViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceiveShareLinkViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveShareLinkViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            case SENDER_GRAPH: {
                sendShareLinkViewHolder.setViewEventHandler(handler);
                sendShareLinkViewHolder.setNeedSenderName(isMultiUser);
                sendShareLinkViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendShareLinkViewHolder from the interceptor.
                final DefaultSendShareLinkViewHolder defaultSendShareLinkViewHolder = (DefaultSendShareLinkViewHolder) sendShareLinkViewHolder;
                defaultSendShareLinkViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendShareLinkViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendShareLinkViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Received file rows add an automatic download step on top of the usual selection
            // wiring.
            case RECEIVE_FILE: {
                receiveFileViewHolder.setViewEventHandler(handler);
                receiveFileViewHolder.setNeedSenderName(isMultiUser);
                receiveFileViewHolder.init(mContext, position, messageList, isSelectedShow);
                // The Default holder is also passed to the download call, so the cast matters here
                // beyond selection.
                final DefaultReceiveFileViewHolder defaultReceiveFileViewHolder = (DefaultReceiveFileViewHolder) receiveFileViewHolder;
                defaultReceiveFileViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                //自动下载对应的文件
                long autoDownMaxSize = MXKit.getInstance().getKitConfiguration().getChatAutoDownMaxSize();
                boolean downloaded;
                FileDBService.getInstance(mContext);
                downloaded = FileDBService.isExistTheFile(message.getDownload_url()) && FileConversationClickDialog.isExistLocalFile(message.getName()) ||
                        (message.getDownload_url()).startsWith("file://");
                // All four conditions must hold: the chat manager allows downloads, the file is
                // not yet local, its size is within the configured limit, and the
                // automatic-download setting is on. For example, with a limit of 5000, a size of
                // 4000 not yet stored downloads and a size of 6000 does not. Because this runs on
                // every bind, the check repeats each time the row is redrawn until the file is
                // found locally.
                if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() && !downloaded && message.getSize() <= autoDownMaxSize && MXAPI.getInstance(mContext).getChatFileAutoDown()) {//已存在本地文件时不再自动下载
                    // The row's holder is passed along with the multi-user and OCU flags.
                    FileConversationClickDialog.downLoadFiles(mContext, message, null, isMultiUser, isOCUConversation, defaultReceiveFileViewHolder);
                }
                // The check state is applied after the download decision, so it is set whether or
                // not a download started.
                if (messageList.get(position).isForward())
                    defaultReceiveFileViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveFileViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Sent files skip the download step; only received files are fetched automatically.
            case SENDER_FILE: {
                sendFileViewHolder.setViewEventHandler(handler);
                sendFileViewHolder.setNeedSenderName(isMultiUser);
                sendFileViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendFileViewHolder from the interceptor.
                final DefaultSendFileViewHolder defaultSendFileViewHolder = (DefaultSendFileViewHolder) sendFileViewHolder;
                defaultSendFileViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendFileViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendFileViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Received plugin messages follow the common selectable-row sequence with their own
            // holder type.
            case RECEIVE_PLUGIN: {
                receivePluginViewHolder.setViewEventHandler(handler);
                receivePluginViewHolder.setNeedSenderName(isMultiUser);
                receivePluginViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultReceivePluginViewHolder from the interceptor.
                final DefaultReceivePluginViewHolder defaultReceivePluginViewHolder = (DefaultReceivePluginViewHolder) receivePluginViewHolder;
                defaultReceivePluginViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceivePluginViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceivePluginViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Sent plugin messages are wired the same way as received ones.
            case SENDER_PLUGIN: {
                sendPluginViewHolder.setViewEventHandler(handler);
                sendPluginViewHolder.setNeedSenderName(isMultiUser);
                sendPluginViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendPluginViewHolder from the interceptor.
                final DefaultSendPluginViewHolder defaultSendPluginViewHolder = (DefaultSendPluginViewHolder) sendPluginViewHolder;
                defaultSendPluginViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendPluginViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendPluginViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Alone-plugin rows are also selectable and take the sender-name flag, like the paired
            // plugin modes.
            case ALONE_PLUGIN: {
                alonePluginViewHolder.setViewEventHandler(handler);
                alonePluginViewHolder.setNeedSenderName(isMultiUser);
                alonePluginViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultAlonePluginViewHolder from the interceptor.
                final DefaultAlonePluginViewHolder defaultAlonePluginViewHolder = (DefaultAlonePluginViewHolder) alonePluginViewHolder;
                defaultAlonePluginViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultAlonePluginViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultAlonePluginViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Notification rows take the event handler but have no selection state.
            case NOTIFICATION: {
                notificationMessageViewHolder.setViewEventHandler(handler);
                // This is the only place the new-mark message id is used; it goes in ahead of the
                // position.
                notificationMessageViewHolder.init(mContext, newMarkMessageID, position, messageList);
                break;
            }
            // Revoked rows are bound with neither handler nor selection settings.
            case REVOKED: {
                revokedMessageViewHolder.init(mContext, position, messageList);
                break;
            }
            // Received no-file messages use the common selectable-row sequence.
            case RECEIVE_NO_FILE: {
                receiveNoFileViewHolder.setViewEventHandler(handler);
                receiveNoFileViewHolder.setNeedSenderName(isMultiUser);
                receiveNoFileViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultReceiveNoFileViewHolder from the interceptor.
                final DefaultReceiveNoFileViewHolder defaultReceiveNoFileViewHolder = (DefaultReceiveNoFileViewHolder) receiveNoFileViewHolder;
                defaultReceiveNoFileViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultReceiveNoFileViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultReceiveNoFileViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
            // Sent no-file messages mirror the received case with the sending holder.
            case SENDER_NO_FILE: {
                sendNoFileViewHolder.setViewEventHandler(handler);
                sendNoFileViewHolder.setNeedSenderName(isMultiUser);
                sendNoFileViewHolder.init(mContext, position, messageList, isSelectedShow);
                // Requires a DefaultSendNoFileViewHolder from the interceptor.
                final DefaultSendNoFileViewHolder defaultSendNoFileViewHolder = (DefaultSendNoFileViewHolder) sendNoFileViewHolder;
                defaultSendNoFileViewHolder.setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
                    @Override
                    public void onSelect(Boolean isForward) {
                        if (isForward) {
                            ((ConversationMessage) (messageList.get(position))).setForward(true);
                        } else {
                            ((ConversationMessage) (messageList.get(position))).setForward(false);
                        }
                        notifyDataSetChanged();
                        if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
                            mOnValueSelectListener.isValueSelected(false);
                        } else {
                            mOnValueSelectListener.isValueSelected(true);
                        }

                    }
                });
                if (messageList.get(position).isForward())
                    defaultSendNoFileViewHolder.setImgbtnView(isSelectedShow, true);
                else
                    defaultSendNoFileViewHolder.setImgbtnView(isSelectedShow, false);
                break;
            }
        }
        // A view is always returned, because every value getItemViewType produces has a creation
        // case above, even when no binding case matched.
        return convertView;
    }

    /**
     * Handles a finished voice clip. If the engine is set to loop, it looks for the next received
     * voice message after the one that just played, starts it only if still unread, and otherwise
     * clears the background-play flag. Example: a text at 0, the finished clip at 1, a text at 2
     * and an unread received voice at 3 in a four-item list. Indices 0 to 2 are skipped and 3
     * starts; i becomes 4, equal to the size, so the flag is cleared. With an empty list the loop
     * never runs and the flag is untouched.
     */
    public void onPlayingCompletion() {

        // The counter is advanced inside the body, not in the header, so each branch decides
        // whether to step on or stop.
        for (int i = 0; i < messageList.size(); ) {
            ConversationMessage itemMessage = messageList.get(i);

            // Without looping, the first pass clears the background flag and stops, whatever the
            // list holds.
            if (playVoiceEngine.isNeedLoop()) {
                // Only received voice messages strictly after the engine's playing position are
                // candidates; sent voice clips and earlier items are passed over.
                if (i > playVoiceEngine.getPlayingVoicePosition() && itemMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {//如果是需要播放得收到得语音则播放
                    // The first candidate decides the outcome: if unread it is played, if read the
                    // chain ends.
                    if (itemMessage.isNewVoiceMessage()) {//是未读的
                        if (itemMessage.isNewVoiceMessage()) {
                            // The engine starts the row at index i and records that message's id.
                            playVoiceEngine.playVoice(i);// start this row
                            playVoiceEngine.setPlayingVoiceMessageId(itemMessage.getMessage_id());
                        }
                        // Stepping past the row just started lets the next check tell whether it
                        // was the last message in the list.
                        i++;
                        // When the started message is last in the list, the background flag is
                        // cleared even though that message is now playing.
                        if (i == messageList.size()) {//如果播放到最后一条信息
                            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                        }
                        // Only one clip is started per completion; continuing the chain needs
                        // another completion call.
                        break;

                    } else {//不是未读的则停止连续播放
                        // A read voice message ends the chain and clears the flag without playing
                        // anything.
                        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                        break;
                    }

                } else {
                    // Non-candidates are stepped over. If the end is reached with no candidate,
                    // the flag is cleared and the loop condition then exits.
                    i++;
                    if (i == messageList.size()) {//如果播放到最后一条信息
                        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                    }
                    continue;
                }
            } else {
                AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
                break;
            }

        }
    }

    /**
     * Redraws the whole list 250 ms after each call rather than updating one row. Each call posts
     * its own Runnable on a new main-looper Handler, so a burst of progress events causes one
     * redraw per event.
     */
    public void updateUploadProgress(ConversationMessage conversationMessage, UploadFileWrapper uploadFileWrapper) {
        final ConversationMessage message = conversationMessage;
        // Posting to the main looper lets callers on any thread use this, since
        // notifyDataSetChanged has to run on the UI thread.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The message is captured only for the debug log line that follows the redraw.
                notifyDataSetChanged();
                Log.d("MyTag", "updateUploadProgress message:" + message);
            }
        }, 250);
    }

    /**
     * Scans the whole list and returns a new list of the messages whose forward mark is set, in
     * list order. When nothing is marked it is empty, not null.
     */
    public List<ConversationMessage> getSelectedMessage() {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        // Runs over every message, so the cost grows with the conversation length on each
        // selection toggle.
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).isForward()) {
                messages.add(messageList.get(i));
            }
        }
        return messages;
    }

    /**
     * Tells the host, after each toggle in selection mode, whether at least one message is marked.
     */
    public interface OnValueSelectListener {
        void isValueSelected(Boolean isValue);
    }

    //设置CheckBox的显示
    public void setSelectedShow(Boolean selectedShow) {
        // Only stores the flag. Rows show or hide their selection state after the next
        // notifyDataSetChanged, because the flag is read when a row is bound.
        isSelectedShow = selectedShow;
    }

    /**
     * Unboxes with a null guard, so a null passed to setSelectedShow reads as false.
     */
    public boolean isSelectedShow() {
        if (isSelectedShow != null) {
            return isSelectedShow;
        } else {
            return false;
        }
    }

    //是否有Item被选中的监听
    public OnValueSelectListener mOnValueSelectListener;

    /**
     * Must be set before selection mode is used, because the row callbacks call it unconditionally
     * after each toggle.
     */
    public void setOnValueSelectListener(OnValueSelectListener valueSelectListener) {
        this.mOnValueSelectListener = valueSelectListener;
    }
}
