/*
 * Seeds two praises of the user's walking on the test server, one from five minutes ago and one
 * long past. It then opens PraiseMeActivity and waits until the list has both rows laid out. Each
 * row shows the praiser's name and a time: relative for recent praise and a plain date for older
 * praise.
 */
package com.welbefen.kit.health;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.AppApplication;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.AppTestCase;

/**
 * Who praised alice's walking, as the kit server lists them.
 */
public class PraiseMeTest extends AppTestCase {

    /** A new process holds no signed-in user in memory; statics outlive a test here. */
    @Before
    public void newProcess() throws Exception {
        // Clearing MXCacheManager's instance stops a user held over from an earlier test from
        // counting as signed in.
        reset(MXCacheManager.class, "instance");
    }

    @After
    public void signOut() {
        AppApplication.logOut(app);
    }

    @Test
    public void thePraiseListShowsWhoPraisedAndWhen() throws Exception {
        // The server takes times in this form; Locale.US keeps the digits ASCII whatever the
        // default locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar fiveMinutesAgo = Calendar.getInstance();
        fiveMinutesAgo.add(Calendar.MINUTE, -5);
        server.circle.praiseWalking("alice", "Bob", format.format(fiveMinutesAgo.getTime()));
        server.circle.praiseWalking("alice", "Carol", "2019-03-08 09:30:00");
        // The praises are added before sign-in so the first load already has them.
        signInToKit("alice", "secret");

        final ListView list = (ListView) start(new Intent(app, PraiseMeActivity.class)).findViewById(R.id.mx_health_praise_me_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both counts are checked, because the adapter can hold rows before the ListView
                // has laid out child views to read.
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals("Bob", text(list, 0, R.id.mx_health_praise_me_name));
        // Five minutes back shows as "5分钟前" (five minutes ago), while 2019 shows as its date
        // without the time.
        assertEquals("5分钟前", text(list, 0, R.id.mx_health_praise_me_time));
        assertEquals("Carol", text(list, 1, R.id.mx_health_praise_me_name));
        assertEquals("2019-03-08", text(list, 1, R.id.mx_health_praise_me_time));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
