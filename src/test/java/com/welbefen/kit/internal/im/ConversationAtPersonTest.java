/*
 * Takes ConversationAtPersonActivity through one group conversation. open(group) starts the chat,
 * and the test waits until the person cache holds the last member before starting the picker with
 * the conversation as an extra. It reads the picker's title, all-members label and list, then
 * builds ConversationPersonSearchActivity from the recorded result request, searches, picks, and
 * hands the search's result back with receiveResult. The picker's own result intent must then
 * carry the picked person's id, name and ContactPeople.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The @-person picker of a group conversation: it lists the other people of the conversation,
 * finds one by name, and hands the one picked back to the chat.
 */
public class ConversationAtPersonTest extends ConversationTestCase {

    @Test
    public void listsTheMembersSearchesAndHandsThePickedOneBack() throws Exception {
        // Group 35 has three members, and the signed-in user is left out of the picker, which is
        // why the all-members label shows 2 and the list has two rows.
        final Conversation group = conversation(35, "项目组", alice + "," + bob + "," + carol, true);
        ConversationActivity chat = open(group);
        // The chat screen has learnt who the people are from the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MXPersonCacheHolder.getInstance().getCachePersonByID(app, carol) != null;
            }
        });
        Intent intent = new Intent(chat, ConversationAtPersonActivity.class);
        intent.putExtra(ConversationAtPersonActivity.CONVERSATION_AT_CONVERSATION, group);
        Activity picker = start(intent);

        assertEquals("选择提醒的人", ((TextView) picker.findViewById(R.id.title_name)).getText().toString());
        assertEquals("@所有人(2)", ((TextView) picker.findViewById(R.id.tv_mx_conversation_at_people_all)).getText().toString());
        ListView list = (ListView) picker.findViewById(R.id.contact_list);
        assertEquals(Arrays.asList("Bob", "Carol"), Arrays.asList(name(list, 0), name(list, 1)));

        // The search finds carol by (a part of) her name; picked there, she goes back to the chat.
        picker.findViewById(R.id.people_search_view_parent).performClick();
        // The search is opened for a result, which the shadow only records, so the test builds the
        // search activity from the recorded intent itself.
        ShadowActivity.IntentForResult searchIntent = shadowOf(picker).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(ConversationPersonSearchActivity.class, searchIntent.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("car");
        ListView found = (ListView) search.findViewById(R.id.search_list);
        // populateItems lays out the list so the filtered count can be read; the text "car" is
        // expected to match exactly one person.
        shadowOf(found).populateItems();
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        assertTrue(search.isFinishing());
        // Passing the search's result code and intent back to the picker does what the system
        // would do, after which the picker finishes with RESULT_OK.
        shadowOf(picker).receiveResult(searchIntent.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(carol, picked.getIntExtra(ConversationAtPersonActivity.CONTACT_USER_ID, 0));
        assertEquals("Carol", picked.getStringExtra(ConversationAtPersonActivity.SELECT_RESULT_KEY));
        assertEquals(carol, ((ContactPeople) picked.getSerializableExtra(ConversationAtPersonActivity.SELECT_PEOPLE_RESULT_KEY)).getPerson_id());
    }

    /**
     * Renders one row through the adapter and reads its person_name text.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.person_name)).getText().toString();
    }
}
