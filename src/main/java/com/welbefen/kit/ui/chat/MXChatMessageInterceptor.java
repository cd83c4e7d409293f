/*
 * Supplies the view holder that draws each kind of chat row, one factory method per kind. Each
 * method builds a new object and keeps no state, so the methods can be called in any order and an
 * override touches nothing shared. Five kinds (system, single article, several articles,
 * notification and revoked) get their public holder class itself. The alone plug-in row, and both
 * sides of each media kind, get a Default class from the kit's internal adapter package, returned
 * as the public holder type it is assignable to.
 */
package com.welbefen.kit.ui.chat;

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

/**
 * Gives a conversation the holders of its rows, a new one for each row view made. These are the
 * kit's own; an app that shows some kind of message its own way overrides that kind's method.
 * (The conversation's adapter binds the sent and received rows as the kit's own, so those stay
 * the Default ones.)
 */
public class MXChatMessageInterceptor {

    /**
     * The system row's holder is the public class itself, made fresh; an override may return any
     * subclass, since callers only see the declared type.
     */
    public SystemMessageViewHolder getSystemMessageViewHolder() {
        return new SystemMessageViewHolder();
    }

    /**
     * A single article and several articles have separate holders, so overriding one of them
     * leaves the other as the kit's.
     */
    public ArticleSingleViewHolder getArticleSingleViewHolder() {
        return new ArticleSingleViewHolder();
    }

    public ArticleMultiViewHolder getArticleMultiViewHolder() {
        return new ArticleMultiViewHolder();
    }

    /**
     * Notification rows, like the system and article rows, use the public class with no internal
     * Default counterpart.
     */
    public NotificationMessageViewHolder getNotificationMessageViewHolder() {
        return new NotificationMessageViewHolder();
    }

    /**
     * Revoked rows are the last of the five kinds built from their public class directly.
     */
    public RevokedMessageViewHolder getRevokedMessageViewHolder() {
        return new RevokedMessageViewHolder();
    }

    /**
     * From here on each method builds an internal Default class, but the return type is the public
     * holder, so an override can return any class assignable to it without naming the internal
     * package.
     */
    public AlonePluginViewHolder getAlonePluginViewHolder() {
        return new DefaultAlonePluginViewHolder();
    }

    /**
     * Text, voice, image, video, share link, file, plug-in and no-file rows each have a receive
     * method and a send method; overriding the receive side leaves the send side as the Default
     * one.
     */
    public ReceiveTextViewHolder getReceiveTextViewHolder() {
        return new DefaultReceiveTextViewHolder();
    }

    public SendTextViewHolder getSendTextViewHolder() {
        return new DefaultSendTextViewHolder();
    }

    public ReceiveVoiceViewHolder getReceiveVoiceViewHolder() {
        return new DefaultReceiveVoiceViewHolder();
    }

    public SendVoiceViewHolder getSendVoiceViewHolder() {
        return new DefaultSendVoiceViewHolder();
    }

    public ReceiveImageViewHolder getReceiveImageViewHolder() {
        return new DefaultReceiveImageViewHolder();
    }

    public SendImageViewHolder getSendImageViewHolder() {
        return new DefaultSendImageViewHolder();
    }

    public ReceiveVideoViewHolder getReceiveVideoViewHolder() {
        return new DefaultReceiveVideoViewHolder();
    }

    public SendVideoViewHolder getSendVideoViewHolder() {
        return new DefaultSendVideoViewHolder();
    }

    public ReceiveShareLinkViewHolder getReceiveShareLinkViewHolder() {
        return new DefaultReceiveShareLinkViewHolder();
    }

    public SendShareLinkViewHolder getSendShareLinkViewHolder() {
        return new DefaultSendShareLinkViewHolder();
    }

    /**
     * Received and sent files come from two separate Default classes, neither shared with the
     * no-file rows.
     */
    public ReceiveFileViewHolder getReceiveFileViewHolder() {
        return new DefaultReceiveFileViewHolder();
    }

    public SendFileViewHolder getSendFileViewHolder() {
        return new DefaultSendFileViewHolder();
    }

    /**
     * The sent and received plug-in holders are separate from the alone plug-in holder, which has
     * no send or receive side.
     */
    public ReceivePluginViewHolder getReceivePluginViewHolder() {
        return new DefaultReceivePluginViewHolder();
    }

    public SendPluginViewHolder getSendPluginViewHolder() {
        return new DefaultSendPluginViewHolder();
    }

    public ReceiveNoFileViewHolder getReceiveNoFileViewHolder() {
        return new DefaultReceiveNoFileViewHolder();
    }

    /**
     * Like every method here, this returns a new object on each call; an override that kept one
     * instance would hand the same holder to several rows.
     */
    public SendNoFileViewHolder getSendNoFileViewHolder() {
        return new DefaultSendNoFileViewHolder();
    }
}
