/*
 * Renders a sent text message as one chat row, including secret-chat rows that carry a read
 * countdown. createCurrentView inflates the layout, keeps its child views in fields and caps the
 * text width by the screen width, so it must run before init. init binds the message at a
 * position. It registers the countdown view under the message id with the
 * SecretChatTimerViewUpdate singleton and switches between the normal avatar and the secret-chat
 * frame. It picks how the body is rendered from the send state and wires the long-click,
 * double-tap, resend and multi-select handlers. A tap on the forward view flips isselected and
 * reports it to the listener from setOnSelectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.OnDoubleClickListener;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class DefaultSendTextViewHolder extends SendTextViewHolder {

    private android.view.View currentView = null;
	private android.widget.LinearLayout mx_message_descript_header = null;
	
	private SpannableTextView richText = null;
	private android.widget.ImageView user_avatar = null;
	private android.widget.ImageView message_state = null;
	private android.widget.ProgressBar uploading_pb = null;
	/**
	 * Selection state of the bound message; it is reset from isForward() on every init and flipped
	 * by taps on forwardView.
	 */
	private Boolean isselected = false;
	public ImageButton imgbtn_message_selected = null;
	private MXVariableTextView mx_message_read_marker;
	private MXVariableTextView mx_message_read_marker_count_down;
	
	private LinearLayout message_text_container;
	
	/**
	 * Must be set before the forward view is tapped, because the tap handler calls it without a
	 * null check.
	 */
	public BaseViewHolder.OnSelectedListener mOnselectedListener = null;
	private View forwardView = null;
	private FrameLayout conversationAvatarSecret;
	private ImageView conversationAvatarSecretOrigin;
	
	@Override
	public View createCurrentView(Context context) {
		currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_to, null);
		mx_message_descript_header = currentView.findViewById(R.id.mx_message_descript_header);
		richText = currentView.findViewById(R.id.message_text);
		user_avatar = currentView.findViewById(R.id.user_avatar);
		message_state = currentView.findViewById(R.id.message_state);
		uploading_pb = currentView.findViewById(R.id.uploading_pb);
		imgbtn_message_selected = currentView.findViewById(R.id.message_forward_selected);
		forwardView = currentView.findViewById(R.id.forward_click_view);
		message_text_container = currentView.findViewById(R.id.message_text_container);
		mx_message_read_marker = currentView.findViewById(R.id.mx_message_read_marker);
		mx_message_read_marker_count_down = currentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
		
		conversationAvatarSecret = currentView.findViewById(R.id.fl_conversation_secret);
		conversationAvatarSecretOrigin = currentView.findViewById(R.id.conversation_avatar_origin);
		
		//重新设置padding和maxWidth
		int top = message_text_container.getPaddingTop();
		int bottom = message_text_container.getPaddingBottom();
		int left = message_text_container.getPaddingLeft();
		int right = message_text_container.getPaddingRight();
		
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int px = WindowUtils.dip2px(context, 160);
		// The maximum text width is the screen width minus what WindowUtils.dip2px returns for
		// 160. For example, if that value is 480 on a 1080-pixel-wide screen, the text is capped
		// at 600 pixels.
		richText.setMaxWidth(screenWidth -px);
		message_text_container.setPadding(left, top, right, bottom);
		
		return currentView;
	}
	
	@Override
	public void init(Context context, final int position, List<ConversationMessage> messages
			, Boolean isMulSelectedOpen) {
		// A null or empty list binds nothing and leaves the views as the previous bind left them.
		if(messages == null || messages.isEmpty()){
			return;
		}
		final ConversationMessage message = messages.get(position);
		user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
		// Every bind registers this row's countdown view under the message id, with a new timer
		// object flagged false, before the secret-chat branch decides whether to start or stop the
		// countdown.
		SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(),new SecretChatTimerVO(false,mx_message_read_marker_count_down));
		if(message.isSecretChat()){
			user_avatar.setVisibility(View.GONE);
			conversationAvatarSecret.setVisibility(View.VISIBLE);
			conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
			// The countdown starts only for a read secret message with a positive mark-read time.
			// A read message with time 0, or any unread message, stops it instead.
			if(!message.isUnread()){
				if(message.getMarkReadTime()>0){
					secretChatTimeStart(context,message,mx_message_read_marker_count_down);
				}else{
					secretChatTimeStop(message, mx_message_read_marker_count_down);
				}
			}else{
				secretChatTimeStop(message, mx_message_read_marker_count_down);
			}
		}else{
			// The avatar is loaded only for normal chats; secret rows show the secret frame
			// instead and never call displayUserAvatar.
			user_avatar.setVisibility(View.VISIBLE);
			conversationAvatarSecret.setVisibility(View.GONE);
			this.displayUserAvatar(user_avatar, mAvatarUrl, position);
		}
		
		
		//文字消息 (0: sent, 1: sending, 2: failed)
		switch (message.getMessageSendState()) {
			case 0:{
				String body = message.getBody_text();
				// A notice message reads "@", then the all-members string, then a space, then the
				// body passed through textToHtml.
				if("notice_message".equals(message.getMessage_type())){
					richText.setText("@" + context.getResources().getString(R.string.mx_target_all) + " " + StringUtils.textToHtml(body));
				}else{
					// A body that checkLink accepts is set as it is; any other body goes through
					// textToHtml.
					if(StringUtils.checkLink(body)){
						richText.setText(body);
					}else{
						richText.setText(StringUtils.textToHtml(body));
					}
				}
				this.uploading_pb.setVisibility(View.GONE);
				this.message_state.setVisibility(View.GONE);
			}break;
			case 1: {
				// Pending and failed bodies are shown through escapeHtml instead of the formatting
				// used for sent ones.
				richText.setText(StringUtils.escapeHtml(message.getBody_text()));
				this.uploading_pb.setVisibility(View.VISIBLE);
				this.message_state.setVisibility(View.GONE);
			} break;
			case 2:{
				richText.setText(StringUtils.escapeHtml(message.getBody_text()));
				
				this.uploading_pb.setVisibility(View.GONE);
				this.message_state.setVisibility(View.VISIBLE);
				// The resend listener is attached only in the failed state; in the other states
				// message_state is hidden.
				this.message_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleResendEvent(position);
					}
				});
				
			}break;
		}
		richText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v.getContext(), position, message);
			}
		});
		
		this.displayMessageDescriptHeader(mx_message_descript_header, position, messages);
		setSelectedView(imgbtn_message_selected, forwardView, isMulSelectedOpen);
		// Read after setSelectedView, so the toggle below starts from the message's stored forward
		// flag.
		isselected = messages.get(position).isForward();
		forwardView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isselected = !isselected;
				imgbtn_message_selected.setSelected(isselected);
				mOnselectedListener.onSelect(isselected);
			}
		});
		
		// The container and the text each get their own double-click listener bound to this
		// message, and each replaces the touch listener left by the previous bind.
		message_text_container.setOnTouchListener(new OnDoubleClickListener(context,message));
		richText.setOnTouchListener(new OnDoubleClickListener(context,message));
		// Hidden first, so a reused row shows no marker when needShowUnreadMarker returns false.
		mx_message_read_marker.setVisibility(View.GONE);
		if(this.needShowUnreadMarker(message)){
			if (message.isUnread()) {
				MXCacheManager.getInstance().getCurrentUser();
				String currentThemeColor =MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
				
				mx_message_read_marker.setText(R.string.mx_message_unread);
				// Color.parseColor throws IllegalArgumentException if the stored theme color is
				// not a parsable color string.
				mx_message_read_marker.setTextColor(Color.parseColor(currentThemeColor));
				mx_message_read_marker.setVisibility(View.VISIBLE);
			}else{
				mx_message_read_marker.setText(R.string.mx_message_read);
				mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
				mx_message_read_marker.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setOnSelectedListener(BaseViewHolder.OnSelectedListener listener) {
		this.mOnselectedListener = listener;
	}

	/**
	 * Updates the button only while multi-select is open and otherwise leaves it unchanged; a null
	 * for either Boolean fails on unboxing.
	 */
	public void setImgbtnView(Boolean isMulSelectedOpen, Boolean selected) {
		if (isMulSelectedOpen) {
			imgbtn_message_selected.setSelected(selected);
		}
	}
}
