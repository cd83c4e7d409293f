package com.welbefen.kit.internal.im.adapter.vh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of a conversation's row holders. A holder builds its row (createCurrentView) and binds a
 * message to it (init). What a row can't do itself (resend, the long-press menu, opening a link,
 * an article or a file) goes to the screen that hosts the rows as a message on the view event
 * handler: what is the EVENT_ constant, arg1 the row's position, obj the message.
 */
public abstract class BaseViewHolder {

    /** Tells the adapter that a row's forward check box was toggled. */
    public interface OnSelectedListener {
        void onSelect(Boolean isForward);
    }

    public static final int EVENT_RESEND = 0x7101;
    public static final int EVENT_LONG_CLICK = 0x7102;
    public static final int EVENT_SHARE_LINK = 0x7103;
    public static final int EVENT_OPEN_URL = 0x7104;
    public static final int EVENT_OPEN_PERSON = 0x7105;

    /** Rows further apart than this (5 minutes) each show their time. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private static final RequestOptions AVATAR_OPTIONS = new RequestOptions()
            .placeholder(R.drawable.mx_default_icon_avatar).error(R.drawable.mx_default_icon_avatar);

    protected Handler viewEventHandler;
    protected boolean isOCUConversation;
    protected int direct_to_user_id;
    protected boolean needSenderName;
    /** The avatar a row shows: the signed-in user's for the rows the user sent. */
    protected String mAvatarUrl;
    protected List<ConversationMessage> messageList;

    public BaseViewHolder() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null) {
            mAvatarUrl = account.getAvatar_url();
        }
    }

    /** Builds the row's view, which the adapter keeps for rows of this kind. */
    public abstract View createCurrentView(Context context);

    public void setOCUConversation(boolean OCUConversation) {
        isOCUConversation = OCUConversation;
    }

    public void setDirect_to_user_id(int direct_to_user_id) {
        this.direct_to_user_id = direct_to_user_id;
    }

    public void setViewEventHandler(Handler handler) {
        this.viewEventHandler = handler;
    }

    /** A conversation of several people names the sender of each received message. */
    public void setNeedSenderName(boolean needSenderName) {
        this.needSenderName = needSenderName;
    }

    /** Hands the row's event to the host screen; false when there is no screen to take it. */
    protected boolean sendViewEvent(int what, int position, Object message) {
        if (viewEventHandler == null) {
            return false;
        }
        Message msg = Message.obtain(viewEventHandler, what, position, 0, message);
        viewEventHandler.sendMessage(msg);
        return true;
    }

    /** A tap on the view asks the screen to open the address (EVENT_OPEN_URL), when there is one. */
    protected void openUrlOnClick(View view, final int position, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null) {
                    sendViewEvent(EVENT_OPEN_URL, position, url);
                }
            }
        });
    }

    /** Shows the avatar at avatarUrl; a tap on it shows the sender of the row's message. */
    protected void displayUserAvatar(ImageView avatar, String avatarUrl, final int position) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(avatarUrl), avatar, AVATAR_OPTIONS);
        } else {
            Glide.with(avatar.getContext()).clear(avatar);
            avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList != null && position < messageList.size()) {
                    sendViewEvent(EVENT_OPEN_PERSON, position, messageList.get(position));
                }
            }
        });
    }

    /** The cached sender of the message, or null when the person cache does not hold them. */
    protected CachePerson getSender(Context context, ConversationMessage message) {
        return MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
    }

    /** Shows the sender's name above a received message when the conversation needs it. */
    protected void displaySenderName(Context context, TextView name, ConversationMessage message) {
        CachePerson sender = getSender(context, message);
        if (needSenderName && sender != null) {
            name.setText(sender.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the row's header with the message's time: the first row and each row sent more than
     * five minutes after the one above show it, the others hide the header.
     */
    protected void displayMessageDescriptHeader(LinearLayout header, int position, List<ConversationMessage> messages) {
        this.messageList = messages;
        TextView time = (TextView) header.findViewById(R.id.mx_message_time);
        long at = parseTime(messages.get(position).getCreated_at());
        boolean show = position == 0 || at - parseTime(messages.get(position - 1).getCreated_at()) > TIME_GAP;
        if (show && at > 0) {
            time.setText(formatTime(at));
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    private static long parseTime(String createdAt) {
        try {
            return Long.parseLong(createdAt);
        } catch (Exception e) {
            return 0;
        }
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, "yyyy-MM-dd HH:mm" before. */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The forward check box and the view over the row that toggles it show while multi-select is on. */
    protected void setSelectedView(ImageButton selected, View forwardView, Boolean isMulSelectedOpen) {
        boolean open = isMulSelectedOpen != null && isMulSelectedOpen;
        selected.setVisibility(open ? View.VISIBLE : View.GONE);
        forwardView.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * A sent message shows whether it was read in a conversation with one other person (not a
     * group's, not a service account's) once it is sent.
     */
    protected boolean needShowUnreadMarker(ConversationMessage message) {
        return !needSenderName && !isOCUConversation && message.getMessageSendState() == 0
                && message.getSender_id() == message.getCurrent_user_id();
    }

    /** Starts the count-down of a read secret message, shown in the given view. */
    protected void secretChatTimeStart(Context context, ConversationMessage message, MXVariableTextView countDown) {
        SecretChatTimerViewUpdate.getInstance().start(message, countDown);
    }

    protected void secretChatTimeStop(ConversationMessage message, MXVariableTextView countDown) {
        SecretChatTimerViewUpdate.getInstance().stop(message.getMessage_id(), countDown);
    }

    protected void handleResendEvent(int position) {
        sendViewEvent(EVENT_RESEND, position, messageList == null ? null : messageList.get(position));
    }

    /** The host shows the message's menu (forwarding it); true when a host took the event. */
    protected boolean handleLongClickEvent(Context context, int position, ConversationMessage message) {
        return sendViewEvent(EVENT_LONG_CLICK, position, message);
    }

    protected void handleShareLinkEvent(int position) {
        sendViewEvent(EVENT_SHARE_LINK, position, messageList == null ? null : messageList.get(position));
    }

    protected OnSelectedListener onSelectedListener;
    protected RowViews row;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /** Changes the check button only while multi-select is on. */
    public void setImgbtnView(Boolean isMulSelectedOpen, Boolean selected) {
        if (isMulSelectedOpen != null && isMulSelectedOpen) {
            row.selected.setSelected(selected);
        }
    }

    /** The parts every message row has (mx_conversation_message_row_to and _from). */
    protected static class RowViews {
        public LinearLayout header;
        public ImageView avatar;
        public TextView name;
        public ImageButton selected;
        public View forwardView;
        public View uploading;
        public View state;
        public TextView readMarker;
        public ViewGroup content;
    }

    /**
     * Inflates a message row of the side (sent or received) with the content layout in it, and
     * returns the content's root.
     */
    protected View inflateRow(Context context, boolean send, int contentLayout) {
        View view = LayoutInflater.from(context).inflate(send ? R.layout.mx_conversation_message_row_to
                : R.layout.mx_conversation_message_row_from, null);
        row = new RowViews();
        row.header = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        row.avatar = (ImageView) view.findViewById(R.id.user_avatar);
        row.name = (TextView) view.findViewById(R.id.user_name);
        row.selected = (ImageButton) view.findViewById(R.id.message_forward_selected);
        row.forwardView = view.findViewById(R.id.forward_click_view);
        row.uploading = view.findViewById(R.id.uploading_pb);
        row.state = view.findViewById(R.id.message_state);
        row.readMarker = (TextView) view.findViewById(R.id.mx_message_read_marker);
        row.content = (ViewGroup) view.findViewById(R.id.message_content);
        LayoutInflater.from(context).inflate(contentLayout, row.content, true);
        return view;
    }

    /**
     * Binds what every message row shows: the avatar (a sent row's is the user's, a received
     * row's the sender's) and the sender's name, the time, the send state with its resend, the
     * long-press menu on the content, the forward check box and the read marker.
     */
    protected void bindRow(Context context, final int position, List<ConversationMessage> messages, Boolean isMulSelectedOpen) {
        final ConversationMessage message = messages.get(position);
        this.messageList = messages;
        boolean send = row.name == null;
        row.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        String avatarUrl = mAvatarUrl;
        if (!send) {
            displaySenderName(context, row.name, message);
            CachePerson sender = getSender(context, message);
            avatarUrl = sender == null ? null : sender.getAvatarUrlForDB();
        }
        displayUserAvatar(row.avatar, avatarUrl, position);
        displayMessageDescriptHeader(row.header, position, messages);
        if (row.uploading != null) {
            // 0: sent, 1: sending, 2: failed (a tap resends it)
            int state = message.getMessageSendState();
            row.uploading.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
            row.state.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
            row.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleResendEvent(position);
                }
            });
        }
        row.content.getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        setSelectedView(row.selected, row.forwardView, isMulSelectedOpen);
        final boolean[] selected = { message.isForward() };
        row.forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = !selected[0];
                row.selected.setSelected(selected[0]);
                onSelectedListener.onSelect(selected[0]);
            }
        });
        if (row.readMarker != null) {
            row.readMarker.setVisibility(View.GONE);
            if (needShowUnreadMarker(message)) {
                if (message.isUnread()) {
                    row.readMarker.setText(R.string.mx_message_unread);
                    row.readMarker.setTextColor(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
                } else {
                    row.readMarker.setText(R.string.mx_message_read);
                    row.readMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                }
                row.readMarker.setVisibility(View.VISIBLE);
            }
        }
    }
}
