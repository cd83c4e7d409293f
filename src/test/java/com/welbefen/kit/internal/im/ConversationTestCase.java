package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.AppApplication;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.internal.common.db.cipher.ConversationDbAccess;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

import standin.AppTestCase;

/**
 * The conversation screens' tests: alice signed in, with bob and carol on the server, and the
 * conversations and messages stored as the push stores them.
 */
public abstract class ConversationTestCase extends AppTestCase {
    protected int alice;
    protected int bob;
    protected int carol;

    /** A new process has no engine, no database open and empty caches; statics outlive a test here. */
    @Before
    public void newProcess() throws Exception {
        reset(MXUIEngine.class, "instance");
        reset(DBStoreHelper.class, "sStoreHelper", "db", "mWriteDatabase", "mContext");
        reset(ConversationDbAccess.class, "helper", "refCount");
        reset(CacheDbAccess.class, "helper", "refCount");
        reset(MXPersonCacheHolder.class, "instance");
        reset(ConversationMessageCache.class, "instance");
        reset(AudioMediaManager.class, "instance");
        reset(MXContext.class, "instance");
        reset(ConversationMessageSender.class, "instance");
        ConversationAtPersonActivity.selectedPeople.clear();
        forgetFileProviderPaths();
        server.addUser("bob", "secret", "Bob");
        server.addUser("carol", "secret", "Carol");
        signInToKit("alice", "secret");
        alice = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        bob = alice + 1;
        carol = alice + 2;
    }

    @After
    public void signOut() throws Exception {
        AppApplication.logOut(app);
        forgetFileProviderPaths();
    }

    /** The file provider keeps the (test's own) folders it hands out files from. */
    private static void forgetFileProviderPaths() throws Exception {
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** A conversation of alice's as the sync stores it. */
    protected Conversation conversation(int id, String name, String members, boolean group) {
        return conversation(id, name, members, group, false);
    }

    protected Conversation conversation(int id, String name, String members, boolean group, boolean secret) {
        Conversation conversation = new Conversation();
        conversation.setIs_secret_chat(String.valueOf(secret));
        conversation.setConversation_id(id);
        conversation.setConversation_name(name);
        conversation.setInterlocutor_user_ids(members);
        conversation.setMulti_user(String.valueOf(group));
        conversation.setCreator_id(alice);
        conversation.setCurrent_user_id(alice);
        conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
        DBStoreHelper.getInstance(app).updateConversation(conversation, true);
        return conversation;
    }

    /** A message of the conversation as the push stores it, sent minutesAgo. */
    protected ConversationMessage message(Conversation conversation, int id, int sender, String type, long minutesAgo) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_id(id);
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(alice);
        message.setSender_id(sender);
        message.setMessage_type(type);
        message.setCreated_at(String.valueOf(System.currentTimeMillis() - minutesAgo * 60000L));
        message.setSeq(id);
        return message;
    }

    protected void store(ConversationMessage message) {
        DBStoreHelper.getInstance(app).insertMessage(message, MXCacheManager.getInstance().getCurrentUser().getAccount_id(), true);
        // The push makes it its conversation's last message (the summary) too.
        message.convertShareGraph();
        DBStoreHelper.getInstance(app).updateConversationLastMessage(message, message.getConversation_id(), alice);
    }

    /** The conversation screen, opened as the app opens it. */
    protected ConversationActivity open(Conversation conversation) throws Exception {
        Intent intent = new Intent(app, ConversationActivity.class);
        intent.putExtra("conversation_object", conversation);
        return (ConversationActivity) start(intent);
    }

    /** The row the screen shows for the message at the position. */
    protected static View row(ConversationActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts a view shows (visible ones only), depth first. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
