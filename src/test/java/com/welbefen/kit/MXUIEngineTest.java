/*
 * Checks that MXUIEngine is a single instance that keeps its managers, then checks what a network
 * switch sets off. The web manager's listener is told the network id, broadcasts go out to recount
 * unseen messages and reload the app center, and pending revokes kept in shared preferences are
 * applied to stored messages. The setup stores one message in DBStoreHelper and puts two revokes
 * in the preference pool: one matches that message and one has no message. The test can then see
 * the matched revoke applied and dropped while the other is kept.
 */
package com.welbefen.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.AppApplication;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.internal.common.db.cipher.ConversationDbAccess;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.ui.chat.ChatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AppTestCase;

/**
 * The kit's UI engine: its managers and a switch of network.
 */
public class MXUIEngineTest extends AppTestCase {

    /** A new process has no engine, no database open and empty caches; statics outlive a test here. */
    @Before
    public void newProcess() throws Exception {
        // Each call names static fields to clear, so every test builds a fresh engine, database
        // helper and caches. This includes the reference counts on the two db access classes,
        // which would otherwise stay raised from an earlier test.
        reset(MXUIEngine.class, "instance");
        reset(DBStoreHelper.class, "sStoreHelper", "db", "mWriteDatabase", "mContext");
        reset(ConversationDbAccess.class, "helper", "refCount");
        reset(CacheDbAccess.class, "helper", "refCount");
        reset(MXPersonCacheHolder.class, "instance");
        reset(ConversationMessageCache.class, "instance");
    }

    @After
    public void signOut() {
        // Logging out after each test keeps the stored session from reaching the next one.
        AppApplication.logOut(app);
    }

    @Test
    public void managersAndASwitchOfNetwork() throws Exception {
        // The engine and caches need a signed-in user, since the identity used below is read from
        // MXCacheManager.
        signInToKit("alice", "secret");
        MXUIEngine engine = MXUIEngine.getInstance();
        // assertSame on repeated getters checks that each manager is made once and then handed
        // back again.
        assertSame(engine, MXUIEngine.getInstance());
        ChatManager chat = engine.getChatManager();
        assertSame(chat, engine.getChatManager());
        assertSame(engine.getWebManager(), engine.getWebManager());
        assertSame(engine.getAppCenterManager(), engine.getAppCenterManager());

        // A revoke that came before its message, and one whose message is still not here.
        UserIdentity me = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity();
        ConversationMessage message = new ConversationMessage();
        message.setMessage_id(801);
        message.setConversation_id(31);
        message.setCurrent_user_id(me.getId());
        message.setSender_id(me.getId());
        message.setMessage_type("text_message");
        message.setBody_text("see you");
        // The message is stored before the switch so the revoke for 801 has something to match,
        // while 802 has nothing.
        DBStoreHelper.getInstance(app).insertMessage(message, me.getId(), true);
        JSONArray pool = new JSONArray();
        pool.add(revoke(801, me.getNetwork_id(), me.getId()));
        pool.add(revoke(802, me.getNetwork_id(), me.getId()));
        MXSharePreferenceUtils preferences = new MXSharePreferenceUtils(app);
        // The pool is saved as a single JSON array string under the revoke-sync key, the same form
        // the test parses back after the switch.
        preferences.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE, pool.toJSONString());

        // The web manager's listener (its screen's) hears of the switch.
        final List<String> heard = new ArrayList<String>();
        engine.getWebManager().setNetworkSwitchListener(listener("web", heard));
        // Switching to the identity's own network id is enough to set off the listener, the
        // broadcasts and the revoke pass.
        engine.switchNetwork(app, me.getNetwork_id());
        assertEquals(Arrays.asList("web " + me.getNetwork_id()), heard);

        // The screens count the unseen messages again, the app center reloads its apps.
        List<String> actions = new ArrayList<String>();
        // Robolectric keeps every broadcast the app sent, so only the presence of both actions is
        // checked, not their order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(MXConstants.BroadcastAction.MXKIT_REVOKE_DISPATCH_UNSEEN));
        assertTrue(actions.contains(MXConstants.BroadcastAction.MXKIT_APPSTORE_REFRESH));

        // The stored message is revoked now; the other revoke still waits for its message.
        ConversationMessage revoked = DBStoreHelper.getInstance(app).queryMessageByID("801", me.getId());
        assertEquals("revoked_message", revoked.getMessage_type());
        // The body becomes the "you revoked a message" text because the sender and the revoker are
        // the same identity.
        assertEquals("你撤回了一条消息", revoked.getBody_text());
        JSONArray pending = JSONArray.parseArray(
                preferences.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_REVOKE_SYNC_NO_HANDLE));
        // One of two entries is left: 801 was used up, and 802 stays with its message_id intact.
        assertEquals(1, pending.size());
        assertEquals(802, pending.getJSONObject(0).getIntValue("message_id"));
    }

    /**
     * Builds one revoke entry in the shape the pool holds; conversation 31 is the same one the
     * stored message uses.
     */
    private static JSONObject revoke(int messageID, int networkID, int revokerID) {
        JSONObject json = new JSONObject();
        json.put("message_id", messageID);
        json.put("conversation_id", 31);
        json.put("network_id", networkID);
        json.put("revoker_id", revokerID);
        return json;
    }

    /**
     * Records "name networkID", for example "web 5" for network 5, so the result compares against
     * a single expected string.
     */
    private static MXUIEngine.NetworkSwitchListener listener(final String name, final List<String> heard) {
        return new MXUIEngine.NetworkSwitchListener() {
            public void switchNetwork(int networkID) {
                heard.add(name + " " + networkID);
            }
        };
    }
}
