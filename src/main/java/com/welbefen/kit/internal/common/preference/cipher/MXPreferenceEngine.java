package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;

/**
 * The signed-in user's stored state: the token and the account, and how far the conversation
 * messages are synchronised, kept across starts.
 */
public class MXPreferenceEngine {
    private static final String PREFERENCE_NAME = "mx_kit_user";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_ACCOUNT = "user_account";
    private static final String KEY_LAST_MESSAGE_ID = "conversation_last_message_id_";
    private static final String KEY_LAST_MESSAGE_SEQ = "conversation_last_message_seq_";
    private static final String KEY_MQTT_PING_CHECK = "mqtt_ping_check_timestamp";
    private static final String KEY_MQTT_STATUS = "mqtt_connect_status";
    private static final String KEY_MQTT_LOST_TIME = "mqtt_connect_lost_time";
    private static MXPreferenceEngine instance;
    private final Context context;
    private final SharedPreferences preferences;

    private MXPreferenceEngine(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MXPreferenceEngine getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MXPreferenceEngine(context.getApplicationContext());
        }
        return instance;
    }

    /** Storage is ready once it could be opened. */
    public boolean isReday() {
        return preferences != null;
    }

    public UserToken getUserToken() {
        String json = preferences.getString(KEY_TOKEN, null);
        return json == null ? null : JSON.parseObject(json, UserToken.class);
    }

    public void saveUserToken(UserToken token) {
        preferences.edit().putString(KEY_TOKEN, JSON.toJSONString(token)).commit();
    }

    public UserAccount getUserAccount() {
        String json = preferences.getString(KEY_ACCOUNT, null);
        return json == null ? null : JSON.parseObject(json, UserAccount.class);
    }

    public void saveUserAccount(UserAccount account) {
        preferences.edit().putString(KEY_ACCOUNT, JSON.toJSONString(account)).commit();
    }

    /** Keeps a value of the kit's own under its key. */
    public void savePreferenceValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** The highest message id stored for the account, 0 when none. */
    public int getConversationLastMessageID(int accountID) {
        return preferences.getInt(KEY_LAST_MESSAGE_ID + accountID, 0);
    }

    /** The highest message sequence number stored for the account, 0 when none. */
    public int getConversationLastMessageSeq(int accountID) {
        return preferences.getInt(KEY_LAST_MESSAGE_SEQ + accountID, 0);
    }

    public void saveConversationLastMessageInfo(int messageID, int seq, int accountID) {
        preferences.edit().putInt(KEY_LAST_MESSAGE_ID + accountID, messageID).putInt(KEY_LAST_MESSAGE_SEQ + accountID, seq).commit();
    }

    /** Marks now as the time the push connection's liveness was last checked. */
    public void refreshMQTTPingCheckTimestamp() {
        preferences.edit().putLong(KEY_MQTT_PING_CHECK, System.currentTimeMillis()).commit();
    }

    /** Keeps the push connection's last state (Constant.LastMqttStatus). */
    public void saveMqttConnectStatus(int status) {
        preferences.edit().putInt(KEY_MQTT_STATUS, status).commit();
    }

    /** When the push connection was last lost (ms), 0 when it is not lost. */
    public void saveMqttConnectLostTimeStmap(long time) {
        preferences.edit().putLong(KEY_MQTT_LOST_TIME, time).commit();
    }

    public long getMqttConnectLostTimeStmap() {
        return preferences.getLong(KEY_MQTT_LOST_TIME, 0);
    }

    /** Forgets the token, the account and how far the messages are synchronised. */
    public void clear() {
        preferences.edit().clear().commit();
    }

    private static final String KEY_WEB_ZOOM_LEVEL = "web_zoom_level_";
    private static final String KEY_WEBVIEW_CACHE_ENABLE = "webview_cache_enable";

    /** The text size (percent) the account chose for web pages. */
    public void saveWebZoomLevel(int zoom, int accountID) {
        preferences.edit().putInt(KEY_WEB_ZOOM_LEVEL + accountID, zoom).commit();
    }

    /** Whether web screens keep pages in the cache (on while debugging a web app). */
    public void saveWebviewCacheEnable(boolean enable) {
        preferences.edit().putBoolean(KEY_WEBVIEW_CACHE_ENABLE, enable).commit();
    }

    public boolean isWebviewCacheEnable() {
        return preferences.getBoolean(KEY_WEBVIEW_CACHE_ENABLE, false);
    }

    private static final String KEY_CIRCLE_UNREAD_MARK = "circle_total_unread_mark_";

    /** The kit's own value kept under the key, or null. */
    public String readPreferenceValue(String key) {
        return preferences.getString(key, null);
    }

    /** Notes that the user's circle changed, so its unread total is to be counted again. */
    public void saveCircleTotalUnreadMark(String userId) {
        preferences.edit().putBoolean(KEY_CIRCLE_UNREAD_MARK + userId, true).commit();
    }
}
