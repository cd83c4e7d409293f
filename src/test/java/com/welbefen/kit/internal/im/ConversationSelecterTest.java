/*
 * Drives the forwarding screen against the test server set up by ConversationTestCase. Each test
 * stores conversations on the device and starts the selecter, either from a chat's long-press menu
 * or from an intent that carries the messages. It then taps a listed conversation or picks
 * contacts, and checks the server's stored messages, the toast and whether the selecter finished.
 * The helpers read the list by building each row anew from its adapter and skip position 0, so a
 * name's index in names() is one less than its list position.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The conversation selecter: it lists the conversations and groups to forward to (no secret
 * chats), forwards a message or a file there (the server keeps it, the conversation shows it),
 * makes a group of contacts picked, and refuses what it can't send.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class ConversationSelecterTest extends ConversationTestCase {

    @Test
    public void forwardsAMessageFromAConversationToAnother() throws Exception {
        // Three conversations: a nameless single chat with bob, which the list is expected to show
        // as 'Bob'; a secret one, which the list must leave out; and the group the forwarded
        // message comes from.
        Conversation withBob = conversation(36, null, String.valueOf(bob), false);
        conversation(38, "密聊", String.valueOf(bob), false, true);
        Conversation group = conversation(37, "项目组", alice + "," + bob + "," + carol, true);
        ConversationMessage text = message(group, 901, carol, "text_message", 5);
        text.setBody_text("请看附件");
        store(text);
        final ConversationActivity chat = open(group);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until bob is in the person cache, so the selecter can name his row 'Bob'.
                return MXPersonCacheHolder.getInstance().getCachePersonByID(app, bob) != null;
            }
        });

        // A long press on the message offers to forward it, which opens the selecter.
        row(chat, 0).findViewById(R.id.message_text).performLongClick();
        waitUntil(dialogShows());
        // The first item of the long-press menu forwards; the intent it records is then started by
        // the test itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity selecter = start(shadowOf(chat).getNextStartedActivity());
        assertEquals("转发", title(selecter));
        ListView list = (ListView) selecter.findViewById(R.id.list);
        // The secret chat 38 is absent, and a group row's name and mark are joined by a space.
        assertEquals(Arrays.asList("Bob", "项目组 群聊"), names(list));

        // Position 1 is Bob: his index 0 in names() plus one.
        shadowOf(list).performItemClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("转发给 Bob", shadowOf(confirm).getTitle().toString());
        // Confirming starts the forward; the wait that follows covers its round trip to the
        // server.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(finishing(selecter));
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

        List<JSONObject> stored = server.conversations.messages(36);
        assertEquals(1, stored.size());
        assertEquals("请看附件", stored.get(0).getString("body_text"));
        // The copy is sent as alice, who forwards it, not as carol, who wrote it.
        assertEquals(alice, stored.get(0).getIntValue("sender_id"));
        ConversationActivity bobChat = open(withBob);
        assertEquals(Arrays.asList("请看附件"), texts(row(bobChat, 0).findViewById(R.id.message_text_container)));
        assertTrue(row(bobChat, 0).findViewById(R.id.fl_conversation_secret) != null);
    }

    @Test
    public void makesAGroupOfPickedContactsAndForwardsAFileToIt() throws Exception {
        Conversation withBob = conversation(36, null, String.valueOf(bob), false);
        ConversationMessage file = message(withBob, 902, bob, "file", 5);
        String path = server.files.put("计划.pdf", "application/pdf", new byte[100]);
        file.setName("计划.pdf");
        file.setSize(100);
        file.setDownload_url(path);
        // The file id is the fifth '/'-separated segment of the path the test server returned; the
        // forwarded message must carry this same id, as checked further down.
        file.setFile_id(Integer.parseInt(path.split("/")[4]));
        store(file);
        ConversationActivity chat = open(withBob);
        row(chat, 0).findViewById(R.id.file_click_area).performLongClick();
        waitUntil(dialogShows());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity selecter = start(shadowOf(chat).getNextStartedActivity());

        // The contacts picked (bob and carol) make a group on the server, where the file goes.
        selecter.findViewById(R.id.more_contact).performClick();
        // The more_contact button starts the contact picker for a result, which the test answers
        // itself below.
        ShadowActivity.IntentForResult pick = shadowOf(selecter).getNextStartedActivityForResult();
        assertEquals("com.welbefen.kit.action.PICK_CONTACTS", pick.intent.getAction());
        ContactsResult contacts = new ContactsResult();
        contacts.setPersonResult(new ArrayList<WBPersonPO>(Arrays.asList(person(bob), person(carol))));
        // User ids are joined with a trailing comma and no departments are given; the group made
        // from them is expected to list alice first, then bob and carol.
        contacts.setUseridSB(new StringBuffer(bob + "," + carol + ","));
        contacts.setDeptidSB(new StringBuffer());
        shadowOf(selecter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", contacts));
        // Once the picked contacts come back, a confirm dialog shows; its positive button makes
        // the group and forwards the file.
        waitUntil(dialogShows());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(finishing(selecter));

        // The first conversation on the server is taken as the group just made; withBob was only
        // stored in the device's database.
        JSONObject group = server.conversations.conversations().get(0);
        assertEquals(alice + "," + bob + "," + carol, group.getString("interlocutor_user_ids"));
        List<JSONObject> stored = server.conversations.messages(group.getIntValue("conversation_id"));
        assertEquals("file", stored.get(0).getString("message_type"));
        assertEquals("计划.pdf", stored.get(0).getString("name"));
        assertEquals(file.getFile_id(), stored.get(0).getIntValue("file_id"));
        // The group is the user's now, with the file sent there.
        Conversation made = com.welbefen.kit.internal.common.db.cipher.DBStoreHelper.getInstance(app)
                .queryConversationByID(group.getIntValue("conversation_id"), alice);
        // The group is read back from the device's database for alice and opened as the app would
        // open it.
        ConversationActivity groupChat = open(made);
        // The size of 100 bytes shows as '100B', and '未下载' marks the file as not downloaded yet.
        assertEquals(Arrays.asList("计划.pdf", "100B", "未下载"), texts(row(groupChat, 0).findViewById(R.id.file_click_area)));
    }

    @Test
    public void refusesAMessageOfAnotherKind() throws Exception {
        conversation(36, "Bob", String.valueOf(bob), false);
        // The message is only built, not stored; it reaches the selecter in the intent, and its
        // kind is one the selecter refuses.
        ConversationMessage article = message(conversation(39, "公告", String.valueOf(bob), false), 903, bob, "rich_content_message", 5);
        Intent forward = new Intent(app, ConversationSelecterActivity.class);
        forward.putExtra("forward_messages", new ArrayList<ConversationMessage>(Arrays.asList(article)));
        forward.putExtra("app2app_data_type", 5);
        Activity selecter = start(forward);
        pickAndSend(selecter, "Bob");
        // A refusal is a toast only: the selecter stays open and nothing reaches bob's
        // conversation on the server.
        assertEquals("该类型的消息不支持转发", ShadowToast.getTextOfLatestToast());
        assertFalse(selecter.isFinishing());
        assertTrue(server.conversations.messages(36).isEmpty());
    }

    @Test
    public void aForwardCancelledLeavesTheChatPicked() throws Exception {
        Conversation withBob = conversation(36, null, String.valueOf(bob), false);
        ConversationMessage hello = message(withBob, 904, bob, "text_message", 10);
        hello.setBody_text("你好");
        store(hello);
        ConversationMessage text = message(conversation(37, "项目组", alice + "," + bob + "," + carol, true), 905, carol, "text_message", 5);
        text.setBody_text("请看附件");
        Intent forward = new Intent(app, ConversationSelecterActivity.class);
        forward.putExtra("forward_messages", new ArrayList<ConversationMessage>(Arrays.asList(text)));
        forward.putExtra("app2app_data_type", 5);
        Activity selecter = start(forward);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Without bob's name, indexOf would give -1 and the click would land on position
                // 0.
                return MXPersonCacheHolder.getInstance().getCachePersonByID(app, bob) != null;
            }
        });
        ListView list = (ListView) selecter.findViewById(R.id.list);
        shadowOf(list).performItemClick(names(list).indexOf("Bob") + 1);
        // The negative button cancels; the looper is idled so anything the cancel posted runs
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Nothing is sent, and the chat keeps its message.
        assertTrue(server.conversations.messages(36).isEmpty());
        assertEquals(Arrays.asList("你好"), texts(row(open(withBob), 0).findViewById(R.id.message_text_container)));
    }

    /** Taps the conversation of that name and sends. */
    private void pickAndSend(Activity selecter, String name) throws Exception {
        ListView list = (ListView) selecter.findViewById(R.id.list);
        shadowOf(list).performItemClick(names(list).indexOf(name) + 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static WBPersonPO person(int id) {
        WBPersonPO person = new WBPersonPO();
        person.setId(id);
        return person;
    }

    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.title_name)).getText().toString();
    }

    /** The conversations listed (a group's with its mark), below the list's first row. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Starts at 1 to skip the list's first row; each row is built with no view to reuse, so
        // rows off screen are read too.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            StringBuilder name = new StringBuilder();
            for (String text : texts(item)) {
                // The texts of a row are joined by single spaces, e.g. '项目组' and '群聊' give '项目组
                // 群聊'.
                name.append(name.length() > 0 ? " " : "").append(text);
            }
            names.add(name.toString());
        }
        return names;
    }

    private static Callable<Boolean> dialogShows() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Before any dialog has shown the latest is null, which counts as not showing.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The selecter finishes itself once a forward is done, so finishing marks the end
                // of the work.
                return activity.isFinishing();
            }
        };
    }
}
