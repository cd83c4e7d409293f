/*
 * Searches the mail stored on the device. The test writes an account into the mail's shared
 * preferences and lets the account make its local store. It then inserts an inbox and three
 * messages straight into that database, types into the search screen, and checks the rows it lists
 * and the empty view.
 */
package com.welbefen.kit.mail.k9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.activity.MailSearchActivity;

import java.util.Calendar;

import org.junit.Test;

import standin.AppTestCase;

/**
 * A search of the mail on the device, for an account set up as the mail's setup keeps it.
 */
public class MailSearchTest extends AppTestCase {

    private static void addMessage(SQLiteDatabase db, String uid, String subject, String from, String preview,
                                   long date, int read) {
        // Every message goes into folder 1, the inbox the test inserts, and is addressed to alice;
        // read is 0 for unread and 1 for read.
        ContentValues values = new ContentValues();
        values.put("folder_id", 1);
        values.put("uid", uid);
        values.put("subject", subject);
        values.put("sender_list", from);
        values.put("to_list", "Alice <alice@example.com>");
        values.put("date", date);
        values.put("preview", preview);
        values.put("read", read);
        db.insert("messages", null, values);
    }

    @Test
    public void aSearchListsTheMatchingMessagesAndNoneForUnknownText() throws Exception {
        // commit, not apply, so the account is written before Preferences reads it.
        app.getSharedPreferences("mx_mail_accounts", 0).edit()
                .putString("accountUuids", "acc-1").putString("acc-1.email", "alice@example.com").commit();
        Account account = Preferences.getPreferences(app).getAccount("acc-1");
        // Called before the database file is opened directly below, whose tables the inserts use.
        account.getLocalStore();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mx_mail_acc-1.db").getPath(), null, 0);
        ContentValues inbox = new ContentValues();
        inbox.put("id", 1);
        inbox.put("name", "INBOX");
        db.insert("folders", null, inbox);
        Calendar today = Calendar.getInstance();
        // Today at 09:05, so the newest row is expected to show that time.
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        addMessage(db, "u1", "季度预算", "\"Bob Li\" <bob@example.com>", "请看附件", today.getTimeInMillis(), 0);
        // One and two seconds older, which sets the order; only u1 (subject) and u2 (preview)
        // contain '预算'.
        addMessage(db, "u2", "周会纪要", "carol@example.com", "预算已批准", today.getTimeInMillis() - 1000, 1);
        addMessage(db, "u3", "午饭", "dave@example.com", "一起吃饭", today.getTimeInMillis() - 2000, 1);
        db.close();

        MailSearchActivity search = (MailSearchActivity) start(new Intent(app, MailSearchActivity.class)
                .putExtra(MailSearchActivity.ACCOUNT_UUID, "acc-1"));
        ((EditText) search.findViewById(R.id.mx_mail_search_input)).setText("预算");
        ListView list = (ListView) search.findViewById(R.id.mx_mail_search_list);
        // Idling the main looper lets the search run and the list lay out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // A quoted display name is shown instead of the address; a sender given only as an address
        // shows that address.
        assertEquals("Bob Li", text(list, 0, R.id.from));
        assertEquals("季度预算", text(list, 0, R.id.subject));
        assertEquals("09:05", text(list, 0, R.id.date));
        // u1 was stored with read 0, so its unread flag shows; u2, read 1, has none.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.subject_unread_flag).getVisibility());
        assertEquals("carol@example.com", text(list, 1, R.id.from));
        // Alice is among its recipients (To), which the preview's mark says.
        assertEquals("» 预算已批准", text(list, 1, R.id.preview));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.subject_unread_flag).getVisibility());

        ((EditText) search.findViewById(R.id.mx_mail_search_input)).setText("不存在的词");
        shadowOf(Looper.getMainLooper()).idle();
        // A text no message contains leaves the adapter empty and shows the empty view.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.mx_mail_search_empty).getVisibility());
    }

    private static String text(ListView list, int row, int id) {
        // Reads a laid-out child, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
