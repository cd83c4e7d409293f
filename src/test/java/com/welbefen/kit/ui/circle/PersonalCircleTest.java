/*
 * Tests PersonalCircleUI against the server AppTestCase runs. Each test adds posts or local
 * messages, signs alice in to the kit, and opens the circle with an intent carrying the person id,
 * the name and an empty avatar address. Replies arrive on other threads, so every check on the
 * list waits through waitUntil. Before each test the engine, cache and database statics are set
 * back to null or 0, so the test starts as a fresh process would. After each test the user is
 * signed out. The helpers row and rows allow for the one item the list's adapter holds before the
 * messages.
 */
package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.AppApplication;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleSendMessageActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.cache.cipher.CacheDbAccess;
import com.welbefen.kit.internal.common.db.cipher.ConversationDbAccess;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.view.crop.CropImageActivity;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.refresh.SwipeToLoadLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppTestCase;

/**
 * A person's circle, for alice signed in: another's messages page by page, posting, deleting, and
 * her personal dynamics.
 */
public class PersonalCircleTest extends AppTestCase {

    /** A new process has no engine, no database open and empty caches; statics outlive a test here. */
    @Before
    public void newProcess() throws Exception {
        // reset sets each named static to null, or to 0 when the field is an int, as with the
        // refCount fields below.
        reset(MXUIEngine.class, "instance");
        reset(MXCacheManager.class, "instance");
        reset(MXContext.class, "instance");
        // The database helper's singleton and its open handles are cleared together, so the next
        // getInstance opens anew rather than reusing a previous test's database.
        reset(DBStoreHelper.class, "sStoreHelper", "db", "mWriteDatabase", "mContext");
        reset(ConversationDbAccess.class, "helper", "refCount");
        reset(CacheDbAccess.class, "helper", "refCount");
        reset(MXPersonCacheHolder.class, "instance");
        reset(ConversationMessageCache.class, "instance");
    }

    @After
    public void signOut() {
        AppApplication.logOut(app);
    }

    private PersonalCircleUI openCircle(int personId, String name) throws Exception {
        return (PersonalCircleUI) start(circle(personId, name));
    }

    private Intent circle(int personId, String name) {
        Intent intent = new Intent(app, PersonalCircleUI.class);
        intent.putExtra("person_id", personId);
        intent.putExtra(PersonalCircleUI.USER_NAME, name);
        intent.putExtra(PersonalCircleUI.AVATAR_URL, "");
        return intent;
    }

    private static MessagePO row(Activity circle, int position) {
        // The adapter counts one item before the messages, so message i sits at adapter position i
        // + 1.
        return (MessagePO) ((ListView) circle.findViewById(R.id.swipe_target)).getAdapter().getItem(position + 1);
    }

    private static int rows(Activity circle) {
        // This gives the message count; for example, with 10 messages loaded the adapter count is
        // 11 and rows returns 10.
        return ((ListView) circle.findViewById(R.id.swipe_target)).getAdapter().getCount() - 1;
    }

    /** The shown row of the message with this text. */
    private static View rowView(Activity circle, String body) {
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        // Only the views currently laid out are searched, so the row must be on screen. Children
        // without a body text view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.mx_circle_item_body);
            if (text != null && body.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + body);
    }

    @Test
    public void anothersCircleShowsPagesWithPicturesRefreshesAndLoadsMore() throws Exception {
        // Bob gets 12 posts, and only the first has a picture; posts are expected newest first.
        server.addUser("bob", "bobpw", "Bob");
        server.circle.post("bob", "第1条", "lake.png");
        for (int i = 2; i <= 12; i++) {
            server.circle.post("bob", "第" + i + "条");
        }
        signInToKit("alice", "secret");
        // The first page holds 10 posts, from 第12条 at the top down to 第3条, which leaves 第1条 and
        // 第2条 for loading more.
        final PersonalCircleUI circle = openCircle(2, "Bob");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(circle) == 10;
            }
        });
        assertEquals("Bob", ((TextView) circle.findViewById(R.id.mx_circle_header_name)).getText().toString());
        assertEquals("第12条", row(circle, 0).getMessageItemPO().getBody());
        assertEquals("第3条", row(circle, 9).getMessageItemPO().getBody());
        // On another person's circle the publish button is hidden.
        assertEquals(View.GONE, circle.findViewById(R.id.mx_circle_header_publish).getVisibility());

        // Pulling down shows a message posted meanwhile.
        server.circle.post("bob", "刚发的", "sea.png");
        // A 600-pixel drag down on the swipe layout triggers the refresh that fetches the newer
        // post.
        drag(circle.findViewById(R.id.swipeLayout), 600);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "刚发的".equals(row(circle, 0).getMessageItemPO().getBody());
            }
        });
        View row = rowView(circle, "刚发的");
        LinearLayout pictures = (LinearLayout) row.findViewById(R.id.mx_circle_item_attachments);
        assertEquals(1, pictures.getChildCount());
        assertTrue(pictures.getChildAt(0) instanceof ImageView);
        // Another person's messages show no delete button.
        assertEquals(View.GONE, row.findViewById(R.id.mx_circle_item_delete).getVisibility());

        // At the end of the list, pulling up loads the older ones.
        final ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        // The list is scrolled to its last item, and the test waits until it can scroll no further
        // down, so the pull-up that follows happens at the end.
        list.setSelection(list.getCount() - 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !list.canScrollVertically(1);
            }
        });
        // After the refresh there are 10 rows (刚发的 down to 第4条). Loading more adds 第3条, 第2条 and
        // 第1条, giving 13 rows, with 第1条 last at index 12.
        drag(circle.findViewById(R.id.swipeLayout), -600);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(circle) == 13;
            }
        });
        assertEquals("第1条", row(circle, 12).getMessageItemPO().getBody());
        assertEquals("lake.png", row(circle, 12).getMessageItemPO().getAttachments().get(0).getName());
    }

    @Test
    public void postingAMessageWithAPictureShowsItFirst() throws Exception {
        server.circle.post("alice", "以前的");
        signInToKit("alice", "secret");
        final PersonalCircleUI circle = openCircle(1, "Alice");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(circle) == 1;
            }
        });
        circle.findViewById(R.id.mx_circle_header_publish).performClick();
        // The publish button only records an intent, so the test builds the write screen from it.
        Intent writeIntent = shadowOf(circle).getNextStartedActivity();
        final CircleSendMessageActivity write = Robolectric.buildActivity(CircleSendMessageActivity.class, writeIntent).setup().get();
        ((TextView) write.findViewById(R.id.mx_circle_send_text)).setText("今天的晚霞");
        write.findViewById(R.id.mx_circle_send_image).performClick();
        Intent galleryIntent = shadowOf(write).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "sunset.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        // The gallery's answer is faked: the path of a 4-byte file is passed under "single_path".
        shadowOf(write).receiveResult(galleryIntent, Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getPath()));
        write.findViewById(R.id.title_right_save_button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return write.isFinishing();
            }
        });
        // The write screen's result is handed back to the circle as the system would. The row
        // counts are checked right after, with no wait.
        shadowOf(circle).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

        assertEquals(2, rows(circle));
        assertEquals("今天的晚霞", row(circle, 0).getMessageItemPO().getBody());
        assertEquals("sunset.png", row(circle, 0).getMessageItemPO().getAttachments().get(0).getName());
        // The server's stored copy must hold the same body and attachment name as the row on
        // screen.
        JSONObject stored = server.circle.messagesOf("alice").get(0).getJSONObject("message");
        assertEquals("今天的晚霞", stored.getString("body"));
        assertEquals("sunset.png", stored.getJSONArray("attachments").getJSONObject(0).getString("name"));
    }

    @Test
    public void aPictureTakenForTheBackgroundIsCroppedThoughTheScreenWasMadeAgainMeanwhile() throws Exception {
        signInToKit("alice", "secret");
        // The camera permission and mounted external storage are granted here, because the capture
        // path depends on both.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<PersonalCircleUI> controller = Robolectric.buildActivity(PersonalCircleUI.class, circle(1, "Alice")).setup();
        controller.get().findViewById(R.id.mx_circle_header_bg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The system makes the screen again while the camera is in front, which writes the picture.
        controller.recreate();
        // recreate built a new instance, so the camera result arrives on a screen other than the
        // one that started the camera. The file is written at the path the kit context gives for
        // the captured picture.
        FileOutputStream out = new FileOutputStream(MXContext.getInstance().getConversationPicPath());
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // Even the recreated screen must pass the picture on to cropping.
        assertEquals(CropImageActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Ends the lifecycle of the controller's activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void deletingAMessageRemovesIt() throws Exception {
        server.circle.post("alice", "留着的");
        server.circle.post("alice", "要删的");
        signInToKit("alice", "secret");
        final PersonalCircleUI circle = openCircle(1, "Alice");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(circle) == 2;
            }
        });
        // Delete opens a confirm dialog; the first child of its container is the confirming item.
        rowView(circle, "要删的").findViewById(R.id.mx_circle_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ViewGroup) confirm.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(circle) == 1;
            }
        });
        assertEquals("留着的", row(circle, 0).getMessageItemPO().getBody());
        assertEquals(1, server.circle.messagesOf("alice").size());
        // The confirm dialog has closed once the deletion has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personalDynamicsListAndOpenOne() throws Exception {
        signInToKit("alice", "secret");
        List<ConversationMessage> dynamics = new ArrayList<ConversationMessage>();
        for (int i = 1; i <= 2; i++) {
            ConversationMessage message = new ConversationMessage();
            // Two article messages are stored locally for conversation 1000 and user 1. The second
            // has the later creation time, and its article title is 动态2.
            message.setMessage_id(500 + i);
            message.setConversation_id(1000);
            message.setCurrent_user_id(1);
            message.setMessage_type("article");
            message.setCreated_at("2024-05-0" + i + "T10:00:00+08:00");
            message.setArticles_json("[{\"title\":\"动态" + i + "\",\"url\":\"http://127.0.0.1:18080/circle/" + i + "\"}]");
            dynamics.add(message);
        }
        // The messages go straight into the local database, without any server call.
        DBStoreHelper.getInstance(app).insertMessageList(dynamics, 1, false);

        PersonalCircleUI circle = openCircle(1, "Alice");
        // On the circle screen this button opens the personal dynamics screen.
        circle.findViewById(R.id.title_right_save_button).performClick();
        final PersonalDynamicUI dynamicUI = (PersonalDynamicUI) start(shadowOf(circle).getNextStartedActivity());
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) dynamicUI.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getLayoutManager().findViewByPosition(0);
        // The newest dynamic comes first, so position 0 shows 动态2.
        assertEquals("动态2", ((TextView) newest.findViewById(R.id.mx_dynamic_item_title)).getText().toString());

        newest.performClick();
        // Opening the article starts the web screen only after the click returns, so the test
        // waits for the started intent.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(dynamicUI).peekNextStartedActivity() != null;
            }
        });
        Intent web = shadowOf(dynamicUI).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives the article's address in the MXKIT_WEB_LAUNCH_URL extra.
        assertEquals("http://127.0.0.1:18080/circle/2", web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }
}
