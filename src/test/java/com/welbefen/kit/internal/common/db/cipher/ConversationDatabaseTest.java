/*
 * Exercises DBStoreHelper and the caches beside it the way push handlers and chat screens use
 * them. Each test signs a user in, writes through the store and reads back conversations,
 * messages, cached people, contacts and app menus. Before each test, the singletons and counters
 * that a new process starts without are cleared, so every test opens its databases fresh, and
 * signing out afterwards closes them. Later tests cover moving rows out of the older plain
 * databases when the new ones are first made, and keeping two users' rows apart.
 */
package com.welbefen.kit.internal.common.db.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.welbefen.client.AppApplication;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AppTestCase;

/**
 * The kit's conversation database as the push handlers and the chat screens use it, for a user
 * who has just signed in.
 */
public class ConversationDatabaseTest extends AppTestCase {

    /**
     * A new process starts with no database open and empty caches; statics outlive a test here
     * (and a test's files do not), so they are set back as a new process has them.
     */
    @Before
    public void newProcess() throws Exception {
        // Clears the store singleton, its open database handles and its context, plus the
        // reference counts of both database access classes. Without this, getInstance would hand
        // back a helper bound to a database file from an earlier test.
        reset(DBStoreHelper.class, "sStoreHelper", "db", "mWriteDatabase", "mContext");
        reset(ConversationDbAccess.class, "helper", "refCount");
        reset(CacheDbAccess.class, "helper", "refCount");
        reset(MXPersonCacheHolder.class, "instance");
        reset(ConversationMessageCache.class, "instance");
    }

    @After
    public void signOut() {
        // Signing out after each test closes the user's databases, so the next test's sign-in
        // starts with none open.
        AppApplication.logOut(app);
    }

    /**
     * This is valid only after signInToKit. It is the user id under which every row in these tests
     * is stored and queried.
     */
    private static int me() {
        return MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Builds a one-to-one conversation (multi_user "false"). update_at is a millisecond timestamp
     * string that the recent-list ordering compares.
     */
    private static Conversation conversation(int id, int user, String name, String updateAt, int unread) {
        Conversation conversation = new Conversation();
        conversation.setConversation_id(id);
        conversation.setCurrent_user_id(user);
        conversation.setConversation_name(name);
        conversation.setUpdate_at(updateAt);
        conversation.setUnread_messages_count(unread);
        conversation.setMulti_user("false");
        return conversation;
    }

    /**
     * created_at is the base timestamp plus the id, for example 601 gives "1700000000601". seq
     * equals the id, so a higher id is both newer and later in sequence.
     */
    private static ConversationMessage message(int id, int conversation, int user, int sender, String text) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_id(id);
        message.setConversation_id(conversation);
        message.setCurrent_user_id(user);
        message.setSender_id(sender);
        message.setMessage_type("text_message");
        message.setBody_text(text);
        message.setCreated_at(String.valueOf(1700000000000L + id));
        message.setSeq(id);
        return message;
    }

    private static List<String> names(List<Conversation> conversations) {
        List<String> names = new ArrayList<String>();
        for (Conversation conversation : conversations) {
            names.add(conversation.getConversation_name());
        }
        return names;
    }

    private static List<String> texts(List<ConversationMessage> messages) {
        List<String> texts = new ArrayList<String>();
        for (ConversationMessage message : messages) {
            texts.add(message.getBody_text());
        }
        return texts;
    }

    @Test
    public void conversationsComeBackToppedFirstThenLatestWithTheirUnreadCounts() throws Exception {
        signInToKit("alice", "secret");
        DBStoreHelper store = DBStoreHelper.getInstance(app);
        // The update_at values order the conversations as Lunch (…3000), then News (…2000), then
        // Project (…1000), until a new message moves Project forward.
        store.updateConversation(conversation(11, me(), "Project", "1700000001000", 2), true);
        store.updateConversation(conversation(12, me(), "Lunch", "1700000003000", 0), true);
        Conversation muted = conversation(13, me(), "News", "1700000002000", 5);
        // notify "false" marks News as muted, so its 5 unread messages are left out of the total
        // below.
        muted.setNotify("false");
        store.updateConversation(muted, true);

        // A new message in "Project": it becomes the latest, its summary drops the markup.
        ConversationMessage message = message(501, 11, me(), 7, "see <b>the plan</b>");
        // This timestamp is later than every conversation's update_at, so recording it as the last
        // message makes Project the latest conversation.
        message.setCreated_at("1700000004000");
        store.insertMessage(message, me(), true);
        store.updateConversationLastMessage(message, 11, me());
        Conversation project = store.queryConversationByID(11, me());
        project.setUnread_messages_count(3);
        // The test expects 2 from updateConversation when the conversation already exists, unlike
        // the first inserts above.
        assertEquals(2, store.updateConversation(project, true));
        // "Lunch" is topped on the conversation list.
        store.updateConversationTopAt(store.queryConversationByID(12, me()));

        List<Conversation> list = store.queryRecentConversationList(me());
        // The topped conversation comes first whatever its time. The rest follow newest first:
        // Project (…4000) before News (…2000).
        assertEquals(Arrays.asList("Lunch", "Project", "News"), names(list));
        assertTrue(list.get(0).isTop());
        assertEquals("see the plan", list.get(1).getLast_msg_text());
        assertEquals(3, list.get(1).getUnread_messages_count());
        // The muted conversation's unread messages are not counted.
        assertEquals(3, store.getConversationTotalUnreadMessageCount(me()));
    }

    @Test
    public void messagesAreStoredUpdatedDeletedAndReadBackPageByPage() throws Exception {
        signInToKit("alice", "secret");
        DBStoreHelper store = DBStoreHelper.getInstance(app);
        store.updateConversation(conversation(21, me(), "Team", "1700000001000", 0), true);
        List<ConversationMessage> received = new ArrayList<ConversationMessage>();
        for (int i = 1; i <= 5; i++) {
            received.add(message(600 + i, 21, me(), 7, "m" + i));
        }
        // Messages 601 to 605 are stored as m1 to m5 from sender 7 in conversation 21.
        store.insertMessageList(received, me(), true);
        ConversationMessage sent = message(606, 21, me(), me(), "draft");
        // insertMessage returns the new row id. Setting it on the message lets updateLocalMessage
        // find the same row afterwards.
        sent.setId(store.insertMessage(sent, me(), true));

        // The sent message is edited, one received message is revoked, one is deleted on another
        // device (it stays, marked) and one here.
        sent.setBody_text("m6");
        assertEquals(1, store.updateLocalMessage(sent));
        ConversationMessage revoked = message(602, 21, me(), 7, "Bob recalled a message");
        revoked.setMessage_type("revoked_message");
        // Message 602 keeps its id but takes the revoked type and its notice text in place of m2.
        assertEquals(1, store.updateMessageToRevoke(revoked));
        // This deletion keeps message 604 as a marked row, so it is skipped by the page queries
        // below without being erased.
        assertEquals(1, store.deleteMessages(Arrays.asList(message(604, 21, me(), 7, "")), me()));
        // Message 601 is removed here by its id. Later lookups by that id, as a string, find
        // nothing.
        assertEquals(1, store.deleteMessage(601, me()));

        // Newest page first, each page oldest first; deleted messages are skipped.
        assertEquals(Arrays.asList("m3", "m5", "m6"), texts(store.queryMessageList(21, me(), 0, 3)));
        assertEquals(Arrays.asList("Bob recalled a message"), texts(store.queryMessageList(21, me(), 3, 3)));
        assertEquals("m6", store.queryLastMessageByConversation(21, me()).getBody_text());
        assertNull(store.queryMessageByID("601", me()));
    }

    private static WBPersonPO person(int id, String name, String pinyin, String avatar) {
        WBPersonPO person = new WBPersonPO();
        person.setId(id);
        person.setName(name);
        person.setPinyin(pinyin);
        person.setAvatar_url(avatar);
        person.setRole_code(1);
        return person;
    }

    @Test
    public void peopleAreCachedAndSavedAsContacts() throws Exception {
        // Earlier versions kept the people as a stored object; the cache database takes them in
        // when it is made.
        HashMap<Object, WBPersonPO> persons = new HashMap<Object, WBPersonPO>();
        // Bob's role code is set to 2, so the check below shows that the stored value is carried
        // over instead of the helper's default of 1.
        WBPersonPO storedBob = person(2, "Bob", "bob", "img/bob.png");
        storedBob.setRole_code(2);
        persons.put(2, storedBob);
        persons.put(3, person(3, "Carol", "carol", null));
        // The map is saved as a stored object before sign-in, so the cache database finds it when
        // it is first made, takes the people in and removes the object.
        WBSysUtils.saveObj("persons", persons);
        signInToKit("alice", "secret");

        CachePerson bob = MXPersonCacheHolder.getInstance().getCachePersonByID(app, "2");
        assertEquals("Bob", bob.getName());
        assertEquals("img/bob.png", bob.getAvatarUrlForDB());
        assertEquals(2, bob.getRole_code());
        // After the move, the stored object is gone, so the people are not imported a second time.
        assertNull(WBSysUtils.readObj("persons"));
        // A conversation's members are named from the cache.
        DBStoreHelper store = DBStoreHelper.getInstance(app);
        // The conversation has no name of its own. Its member names come from the person cache for
        // ids "2,3", joined with a comma in the same order.
        Conversation chat = conversation(51, me(), null, "1700000001000", 0);
        chat.setInterlocutor_user_ids("2,3");
        store.updateConversation(chat, true);
        store.updateConversationInterlocutorUserName(chat);
        assertEquals("Bob,Carol", store.queryConversationByID(51, me()).getInterlocutor_user_name());

        // The people found in the directory are saved as personal contacts.
        WBPersonPO found = person(2, "Bob", "bob", "img/bob.png");
        found.setCellvoice1("13800000002");
        found.setDept_name("Sales");
        List<ContactPeople> contacts = new ArrayList<ContactPeople>();
        // parse returns IContact entries. The cast assumes each one is a ContactPeople, which
        // insertPersonalContact needs.
        for (IContact contact : WBPersonPO.parse(Arrays.asList(found))) {
            contacts.add((ContactPeople) contact);
        }
        store.insertPersonalContact(contacts, me());
        // The search term is a prefix of Bob's phone number, so the contact is found by number and
        // not by name.
        List<IContact> result = store.searchPersonalContactList(me(), "138000");
        assertEquals(1, result.size());
        ContactPeople contact = (ContactPeople) result.get(0);
        assertEquals("Bob", contact.getPerson_name());
        assertEquals("Sales", contact.getDept_name());
        // A relative avatar path is stored as the server host plus "/" plus the path.
        assertEquals(MXKit.getInstance().getKitConfiguration().getServerHost() + "/img/bob.png", contact.getAvatar_url());
        assertTrue(store.checkPersonalConact(me(), 2));
    }

    /**
     * Builds an app of type 1 owned by the signed-in user, with separate avatars for the app and
     * for the conversation menu.
     */
    private static AppInfo app(String id, String name, String avatar, String menuAvatar) {
        AppInfo app = new AppInfo();
        app.setApp_id(id);
        app.setType(1);
        app.setName(name);
        app.setAvatar_url(avatar);
        app.setFlipper_avatar_url(menuAvatar);
        app.setCurrent_user_id(me());
        return app;
    }

    @Test
    public void theConversationMenuIsStoredAndReadBack() throws Exception {
        signInToKit("alice", "secret");
        DBStoreHelper store = DBStoreHelper.getInstance(app);
        AppInfo vote = app("vote", "Vote", "/apps/vote.png", "/apps/vote_menu.png");
        store.updateAppList(new ArrayList<AppInfo>(Arrays.asList(vote, app("sign", "Sign in", "http://cdn.test/sign.png", null))));
        // The next sync renames an app, and the user puts "Sign in" first.
        vote.setName("Vote now");
        // The second sync lists only vote, yet sign in is still listed afterwards, so this update
        // renames vote without removing apps that are absent from the list.
        store.updateAppList(new ArrayList<AppInfo>(Arrays.asList(vote)));
        // The display order is given by app id, and queryAppList returns apps in this order.
        store.updateAppDisplayOrder(Arrays.asList("sign", "vote"), me());

        List<ConversationMenuInfo> menu = new ArrayList<ConversationMenuInfo>();
        for (AppInfo info : store.queryAppList(me())) {
            ConversationMenuInfo item = new ConversationMenuInfo();
            item.setAppInfo(info);
            menu.add(item);
        }
        assertEquals(2, menu.size());
        assertEquals("Sign in", menu.get(0).getName());
        // An absolute avatar URL is returned unchanged. sign in has no menu avatar, so its plain
        // avatar is used.
        assertEquals("http://cdn.test/sign.png", menu.get(0).getAvatar_url());
        assertEquals("Vote now", menu.get(1).getName());
        // For vote, the menu avatar is chosen over the app avatar, and its relative path is
        // prefixed with the server host.
        assertEquals(MXKit.getInstance().getKitConfiguration().getServerHost() + "/apps/vote_menu.png", menu.get(1).getAvatar_url());
    }

    @Test
    public void theOldPlainDatabasesAreMovedIntoTheNewOnesWhenTheseAreMade() throws Exception {
        signInToKit("alice", "secret");
        // The old plain databases are created after sign-in but before DBStoreHelper is first
        // opened in this test, so making the new databases finds them and moves their rows.
        SQLiteDatabase old = app.openOrCreateDatabase("CONVERSATION.db", 0, null);
        // The old table has fewer columns than the current one. The move has to map
        // unread_msg_count onto the unread count that is read back below.
        old.execSQL("CREATE TABLE conversation_list (id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER, conversation_name TEXT, current_user_id INTEGER, update_at TEXT, unread_msg_count INTEGER, state INTEGER, ocu_id INTEGER)");
        old.execSQL("INSERT INTO conversation_list (conversation_id, conversation_name, current_user_id, update_at, unread_msg_count, state, ocu_id) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { 31, "Old chat", me(), "1600000000000", 4, 1, 0 });
        old.execSQL("CREATE TABLE message_list (id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, conversation_id INTEGER, current_user_id INTEGER, body_text TEXT, message_type TEXT)");
        old.execSQL("INSERT INTO message_list (message_id, conversation_id, current_user_id, body_text, message_type) VALUES (?, ?, ?, ?, ?)", new Object[] { 301, 31, me(), "kept", "text_message" });
        old.close();
        old = app.openOrCreateDatabase("LOCALCACHE.db", 0, null);
        old.execSQL("CREATE TABLE cache_person_list (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, name TEXT)");
        old.execSQL("INSERT INTO cache_person_list (person_id, name) VALUES (?, ?)", new Object[] { 5, "Dave" });
        old.close();

        DBStoreHelper store = DBStoreHelper.getInstance(app);
        // Opening the store here triggers the move. Conversation 31 and its message come back
        // under the new schema.
        List<Conversation> conversations = store.queryConversationList(me());
        assertEquals(Arrays.asList("Old chat"), names(conversations));
        assertEquals(4, conversations.get(0).getUnread_messages_count());
        assertEquals(Arrays.asList("kept"), texts(store.queryMessageList(31, me(), 20)));
        assertEquals("Dave", MXPersonCacheHolder.getInstance().getCachePersonByID(app, 5).getName());
        // After a successful move, both old database files are deleted, so a later start does not
        // import them again.
        assertFalse(WBSysUtils.checkDBExists("CONVERSATION.db"));
        assertFalse(WBSysUtils.checkDBExists("LOCALCACHE.db"));
    }

    @Test
    public void aSecondUsersDataStaysApartAndSigningOutClosesTheDatabase() throws Exception {
        server.addUser("bob", "pw", "Bob");
        signInToKit("alice", "secret");
        int alice = me();
        DBStoreHelper aliceStore = DBStoreHelper.getInstance(app);
        aliceStore.updateConversation(conversation(41, alice, "Alice's", "1700000001000", 1), true);
        aliceStore.insertMessage(message(701, 41, alice, 9, "for alice"), alice, true);
        AppApplication.logOut(app);
        // After sign-out, alice's store handle no longer writes: insertMessage returns -1 instead
        // of a row id.
        assertEquals(-1, aliceStore.insertMessage(message(702, 41, alice, 9, "late"), alice, true));

        signInToKit("bob", "pw");
        int bob = me();
        DBStoreHelper store = DBStoreHelper.getInstance(app);
        // Bob starts with an empty list even though alice stored a conversation before him.
        assertTrue(store.queryConversationList(bob).isEmpty());
        // Bob reuses conversation id 41. His rows stay separate from alice's conversation 41, and
        // her message does not appear under his.
        store.updateConversation(conversation(41, bob, "Bob's", "1700000002000", 0), true);
        assertEquals(Arrays.asList("Bob's"), names(store.queryConversationList(bob)));
        assertTrue(store.queryMessageList(41, bob, 20).isEmpty());
        AppApplication.logOut(app);

        signInToKit("alice", "secret");
        store = DBStoreHelper.getInstance(app);
        assertEquals(Arrays.asList("Alice's"), names(store.queryConversationList(alice)));
        // Only alice's first message is back. The one attempted after sign-out was never stored.
        assertEquals(Arrays.asList("for alice"), texts(store.queryMessageList(41, alice, 20)));
        assertEquals(1, store.getConversationTotalUnreadMessageCount(alice));
    }
}
