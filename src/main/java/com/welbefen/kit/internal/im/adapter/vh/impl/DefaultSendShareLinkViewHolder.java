/*
 * Renders a sent share-link message as one chat row. createCurrentView inflates the row layout and
 * keeps its child views in fields, so it must run before init. init then fills those same views
 * for the message at a given position each time the row is bound. It loads the link's thumbnail,
 * sets a title and a description, sends taps, long presses and resend taps to handlers inherited
 * from the base holder, and shows the send and read state. In multi-select mode a tap on the
 * forward view flips isselected, shows it on the selection button and reports it to the listener
 * given through setOnSelectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.MXUrlUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class DefaultSendShareLinkViewHolder extends SendShareLinkViewHolder {

    private android.view.View currentView = null;
	private android.widget.LinearLayout mx_message_descript_header = null;
	private android.widget.ImageView user_avatar = null;
	
	private LinearLayout graph_click_area = null;
	private android.widget.TextView graph_top_title = null;
	private android.widget.ImageView graph_thumb = null;
	private SpannableTextView graph_desc = null;
	private android.widget.ProgressBar uploading_pb = null;
	private ImageView message_state = null;
	
	private ImageButton imgbtn_message_selected = null;
	/**
	 * Selection state of the bound message; it is reset from isForward() on every init and flipped
	 * by taps on forwardView.
	 */
	private Boolean isselected = false;
	/**
	 * Must be set before the forward view is tapped, because the tap handler calls it without a
	 * null check.
	 */
	public BaseViewHolder.OnSelectedListener mOnselectedListener;
	private View forwardView = null;
	private MXVariableTextView mx_message_read_marker;
	
	@Override
	public android.view.View createCurrentView(android.content.Context context) {
		currentView = LayoutInflater.from(context).inflate(com.welbefen.kit.R.layout.mx_conversation_message_appmsg_to, null);
		mx_message_descript_header = currentView.findViewById(com.welbefen.kit.R.id.mx_message_descript_header);
		user_avatar = currentView.findViewById(com.welbefen.kit.R.id.user_avatar);
		graph_click_area = currentView.findViewById(com.welbefen.kit.R.id.graph_click_area);
		graph_top_title = currentView.findViewById(com.welbefen.kit.R.id.graph_top_title);
		graph_thumb = currentView.findViewById(com.welbefen.kit.R.id.graph_thumb);
		graph_desc = currentView.findViewById(com.welbefen.kit.R.id.graph_desc);
		// Links in the description take the same color as its plain text, as read from the
		// inflated layout.
		graph_desc.setLinkColor(graph_desc.getCurrentTextColor());
		
		uploading_pb = currentView.findViewById(com.welbefen.kit.R.id.uploading_pb);
		message_state = currentView.findViewById(com.welbefen.kit.R.id.message_state);
		imgbtn_message_selected = currentView.findViewById(com.welbefen.kit.R.id.message_forward_selected);
		forwardView = currentView.findViewById(com.welbefen.kit.R.id.forward_click_view);
		mx_message_read_marker = currentView.findViewById(com.welbefen.kit.R.id.mx_message_read_marker);
		return currentView;
	}
	
	@Override
	public void init(android.content.Context context, final int position,
			List<ConversationMessage> messages, Boolean isMulSelectedOpen) {

		final com.welbefen.kit.internal.common.bean.im.ConversationMessage message = messages
				.get(position);

		// The default avatar is set first, so the row keeps showing it unless displayUserAvatar
		// replaces it.
		user_avatar.setImageResource(com.welbefen.kit.R.drawable.mx_default_icon_avatar);
		this.displayUserAvatar(user_avatar, mAvatarUrl, position);
		
		// The message must carry a share link, since the result is dereferenced on the next line
		// without a check.
		ShareLink graph_link = message.getShareLink();
		
		String graph_thumb_link = graph_link.getThumbnail();
		// A null or empty thumbnail link starts no load, and graph_thumb is emptied.
		if(graph_thumb_link != null && !"".equals(graph_thumb_link)){
			graph_thumb_link = MXUrlUtils.inspectUrl(graph_thumb_link);
			
			ViewGroup.LayoutParams lp = graph_thumb.getLayoutParams();
			// The thumbnail is requested at the thumbnail view's layout width and height, on top
			// of the shared small-article options.
			Glide.with(context)
					.asDrawable()
					.load(graph_thumb_link)
					.apply(Constant.ARTICLE_SMALL_OPTIONS
							.override(lp.width, lp.height))
					.into(graph_thumb);
		} else {
			// A load still pending for the row's earlier message would fill it later.
			Glide.with(context).clear(graph_thumb);
			graph_thumb.setImageDrawable(null);
		}
		
		graph_top_title.setText(graph_link.getTitle());
		
		String graph_link_url = graph_link.getUrl();
		String appUrl = graph_link.getAppUrl();
		// The description takes the first case that applies: a non-empty desc; otherwise blank
		// text when an app URL is present; otherwise the plain URL. For example, an empty desc
		// with a non-empty appUrl shows nothing, and an empty desc with an empty appUrl shows the
		// url.
		if(graph_link.getDesc() != null 
				&& !"".equals(graph_link.getDesc())){
			graph_desc.setText(graph_link.getDesc());
		
		} else if(appUrl != null && !"".equals(appUrl)){
			graph_desc.setText("");
		} else {
			graph_desc.setText(graph_link_url);
		}
		
		
		// With no movement method, the description does not handle taps as link presses by itself.
		graph_desc.setMovementMethod(null);
		// Listeners are replaced on every bind, so each one captures this call's position and
		// message.
		graph_click_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleShareLinkEvent(position);
			}
		});
		graph_click_area.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v.getContext(), position, message);
			}
		});
		
		// 0: sent, 1: sending, 2: failed
		switch (message.getMessageSendState()) {
			case 0:{
				this.uploading_pb.setVisibility(View.GONE);
				this.message_state.setVisibility(View.GONE);
				
			}break;
			case 1:{
				this.uploading_pb.setVisibility(View.VISIBLE);
				this.message_state.setVisibility(View.GONE);
				
			}break;
			case 2:{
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
		// Hidden first, so a reused row shows no marker when needShowUnreadMarker returns false.
		mx_message_read_marker.setVisibility(View.GONE);
		if(this.needShowUnreadMarker(message)){
			if (message.isUnread()){
				MXCacheManager.getInstance().getCurrentUser();
				
				String currentThemeColor =MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
				mx_message_read_marker.setText(com.welbefen.kit.R.string.mx_message_unread);
				// Color.parseColor throws IllegalArgumentException if the stored theme color is
				// not a parsable color string.
				mx_message_read_marker.setTextColor(Color.parseColor(currentThemeColor));
				mx_message_read_marker.setVisibility(View.VISIBLE);
			}else{
				mx_message_read_marker.setText(com.welbefen.kit.R.string.mx_message_read);
				mx_message_read_marker.setTextColor(context.getResources().getColor(com.welbefen.kit.R.color.mx_message_marker_read_text_color));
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
