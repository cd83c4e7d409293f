/*
 * Lazily creates and keeps one instance of each feature manager (chat, circle, contacts, app
 * center, web, news) behind one process-wide engine. The chat manager is built on first request
 * with a fixed set of chat plugins, each given a name string, key, footer flag and icon. A network
 * switch goes to whichever of the chat, circle, contact, web and news managers already exist, then
 * to the app center controller, the optional cloud-disk sync and the local revoked-message
 * handling. Circle navigation is not handled here but forwarded to a listener the host registers.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.assist.SyncReadMessageDetector;
import com.welbefen.kit.internal.pan.PanSyncHelp;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ContactCardPlugin;
import com.welbefen.kit.ui.chat.ConversationTopicPlugin;
import com.welbefen.kit.ui.chat.HealthPlugin;
import com.welbefen.kit.ui.chat.MapLocationPlugin;
import com.welbefen.kit.ui.chat.OcuCardPlugin;
import com.welbefen.kit.ui.chat.RedPacketPlugin;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.VideoCallStatusPlugin;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.web.WebManager;

public class MXUIEngine {

	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static MXUIEngine instance;

	/**
	 * Each manager field stays null until its getter is first called; switchNetwork and
	 * switchCircleGroup rely on that null to skip managers nobody has used yet.
	 */
	private ChatManager chatManager;
	private CircleManager circleManager;
	private ContactManager contactManager;
	private AppCenterManager appCenterManager;
	private WebManager webManager;
	private NewsManager newsManager;
	/**
	 * Null until setViewSwitchListener is called, in which case switchToCircle does nothing.
	 */
	private ViewSwitchListener viewSwitchListener;

	/**
	 * Private so the only way to obtain the engine is getInstance.
	 */
	private MXUIEngine() {

	}

	/**
	 * Implemented by the host to carry out navigation to a circle when switchToCircle is called on
	 * the engine.
	 */
	public interface ViewSwitchListener {
		void switchToCircle(Context context, int circleID);
	}

	public interface NetworkSwitchListener {
		void switchNetwork(int networkID);
	}

	public static MXUIEngine getInstance() {
		if (instance == null) {
			instance = new MXUIEngine();
		}
		return instance;
	}

	/**
	 * The first call builds all eight plugins and registers them; later calls return the same
	 * manager, so plugin setup runs once per process.
	 */
	public ChatManager getChatManager() {
		if (chatManager == null) {
			ContactCardPlugin contactCardPlugin = new ContactCardPlugin();
			contactCardPlugin.setNameResStringID(R.string.mx_app_panel_item_contact_card);
			contactCardPlugin.setKey("contact_card");
			contactCardPlugin.setShowInIMFooter(true);
			contactCardPlugin.setDrawableResID(R.drawable.mx_icon_panel_contact_card);

			ConversationTopicPlugin createTopicCardPlugin = new ConversationTopicPlugin();
			createTopicCardPlugin.setNameResStringID(R.string.mx_app_panel_item_topic);
			createTopicCardPlugin.setKey("create_a_topic");
			createTopicCardPlugin.setShowInIMFooter(false);
			createTopicCardPlugin.setDrawableResID(R.drawable.mx_icon_panel_topic_normal);

            // Plugins not shown in the IM footer get drawable ID 0, that is no icon resource; only
            // the contact card and map location plugins have both a footer entry and an icon.
            VideoCallStatusPlugin videoStatusPlugin = new VideoCallStatusPlugin();
            videoStatusPlugin.setNameResStringID(R.string.chat_video_status_name);
            videoStatusPlugin.setKey("chat_video_status");
            videoStatusPlugin.setShowInIMFooter(false);
            videoStatusPlugin.setDrawableResID(0);

            RedPacketPlugin redPacketPlugin =  new RedPacketPlugin();
            redPacketPlugin.setNameResStringID(R.string.mx_app_panel_item_red_pocket);
            redPacketPlugin.setKey("red_packet");
            redPacketPlugin.setShowInIMFooter(false);
            redPacketPlugin.setDrawableResID(0);

			HealthPlugin healthPlugin = new HealthPlugin();
			healthPlugin.setNameResStringID(R.string.mx_app_panel_item_health_walking);
			healthPlugin.setKey("walking");
			healthPlugin.setShowInIMFooter(false);
			healthPlugin.setParentViewEnable(false);
			healthPlugin.setDrawableResID(0);

			MapLocationPlugin mapLocationPlugin = new MapLocationPlugin();
			mapLocationPlugin.setNameResStringID(R.string.mx_map_location);
			mapLocationPlugin.setKey("mx_location");
			mapLocationPlugin.setShowInIMFooter(true);
			mapLocationPlugin.setDrawableResID(R.drawable.mx_location_icon);

			ShareDocViewPlugin shareDocViewPlugin = new ShareDocViewPlugin();
			shareDocViewPlugin.setNameResStringID(R.string.mx_app_panel_item_share_docs);
			shareDocViewPlugin.setKey("mx_doc_view");
			shareDocViewPlugin.setShowInIMFooter(false);
			shareDocViewPlugin.setDrawableResID(0);

			OcuCardPlugin ocuCardPlugin = new OcuCardPlugin();
			ocuCardPlugin.setNameResStringID(R.string.mx_service_contact);
			ocuCardPlugin.setKey("ocu_card");
			ocuCardPlugin.setShowInIMFooter(false);
			ocuCardPlugin.setDrawableResID(0);

			// Plugins are registered in this order, which is not the order they are built above:
			// the topic plugin is added seventh, just before the service contact card.
			chatManager = new ChatManager();
			chatManager.addChatPlugin(contactCardPlugin);
            chatManager.addChatPlugin(videoStatusPlugin);
            chatManager.addChatPlugin(redPacketPlugin);
			chatManager.addChatPlugin(healthPlugin);
			chatManager.addChatPlugin(mapLocationPlugin);
			chatManager.addChatPlugin(shareDocViewPlugin);
			chatManager.addChatPlugin(createTopicCardPlugin);
			chatManager.addChatPlugin(ocuCardPlugin);
		}
		return chatManager;
	}

	public CircleManager getCircleManager() {
		if (circleManager == null) {
			circleManager = new CircleManager();
		}
		return circleManager;
	}

	public ContactManager getContactManager() {
		if (contactManager == null) {
			contactManager = new ContactManager();
		}
		return contactManager;
	}

	public AppCenterManager getAppCenterManager() {
		if (appCenterManager == null) {
			appCenterManager = new AppCenterManager();
		}
		return appCenterManager;
	}

	public WebManager getWebManager() {
		if (webManager == null) {
			webManager = new WebManager();
		}
		return webManager;
	}

	public NewsManager getNewsManager() {
		if (newsManager == null) {
			newsManager = new NewsManager();
		}
		return newsManager;
	}

	public void setViewSwitchListener(ViewSwitchListener viewSwitchListener) {
		this.viewSwitchListener = viewSwitchListener;
	}

	public void switchToCircle(Context context, int circleID) {
		if (viewSwitchListener != null) {
			viewSwitchListener.switchToCircle(context, circleID);
		}
	}

	/**
	 * Only managers that already exist are told about the new network; the getters are not called
	 * here, so a switch never creates a manager.
	 */
	public void switchNetwork(Context context, int networkID) {

		WBSysUtils.sendDispatchUnseen(context,false);

		if (chatManager != null) {
			chatManager.switchNetwork(networkID);
		}
		if (circleManager != null) {
			circleManager.switchNetwork(networkID);
		}
		if (contactManager != null) {
			contactManager.switchNetwork(networkID);
		}
		if (webManager != null) {
			webManager.switchNetwork(networkID);
		}
		if (newsManager != null) {
			newsManager.switchNetwork(networkID);
		}
		// The app center is switched through its controller singleton with the context, not
		// through the appCenterManager field, so it is reached even if getAppCenterManager was
		// never called.
		AppCenterController.getInstance().switchNetwork(context, networkID);

		// Cloud-disk data is re-synced only when the save-to-cloud-disk option is shown for this
		// context.
		if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
			PanSyncHelp.getInstance().syncPanData(true, true, new WBViewCallBack(context));
		}

		SyncReadMessageDetector.getIntance().handleLocalStoreRevokeMsg(context);

	}

	/**
	 * Does nothing if the circle manager has not been created yet.
	 */
	public void switchCircleGroup(int group_id) {
		if (circleManager != null) {
			circleManager.switchToGroup(group_id);
		}
	}
}
