package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A group conversation as its screen shows it: sent and received text, a shared link, a file and a
 * system message, with their times and senders (whom the screen asks the server for).
 */
@Config(qualifiers = "w360dp-h1400dp")
public class ConversationRowsTest extends ConversationTestCase {

    @After
    public void forgetGlide() {
        Glide.tearDown();
    }

    @Test
    public void showsSentAndReceivedRowsWithTimesAndSenders() throws Exception {
        Conversation group = conversation(31, "项目组", alice + "," + bob + "," + carol, true);
        ConversationMessage hello = message(group, 501, alice, "text_message", 30);
        hello.setBody_text("早上好");
        store(hello);
        ConversationMessage meeting = message(group, 502, bob, "text_message", 29);
        meeting.setBody_text("十点开会");
        store(meeting);
        ConversationMessage link = message(group, 503, alice, "share_link", 20);
        link.setGraph_json("{\"title\":\"季度报告\",\"desc\":\"第三季度\",\"url\":\"http://example.com/r\"}");
        store(link);
        ConversationMessage file = message(group, 504, carol, "file", 19);
        file.setName("计划.pdf");
        file.setSize(2048);
        file.setDownload_url(server.files.put("计划.pdf", "application/pdf", new byte[2048]));
        store(file);
        ConversationMessage joined = message(group, 505, carol, "system_message", 10);
        joined.setBody_text("Carol 加入了群聊");
        store(joined);

        final ConversationActivity screen = open(group);
        // The screen asks the server who bob and carol are, then names them on their rows.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(row(screen, 1)).contains("Bob");
            }
        });

        List<String> sent = texts(row(screen, 0));
        assertEquals(Arrays.asList(BaseViewHolder.formatTime(Long.parseLong(hello.getCreated_at())), "早上好"), sent);
        // A minute later: no time of its own; in a group, the sender's name.
        assertEquals(Arrays.asList("Bob", "十点开会"), texts(row(screen, 1)));
        assertEquals(Arrays.asList(BaseViewHolder.formatTime(Long.parseLong(link.getCreated_at())), "季度报告", "第三季度"),
                texts(row(screen, 2)));
        assertEquals(Arrays.asList("Carol", "计划.pdf", "2.0K", "未下载"), texts(row(screen, 3)));
        assertEquals(Arrays.asList(BaseViewHolder.formatTime(Long.parseLong(joined.getCreated_at())), "Carol 加入了群聊"),
                texts(row(screen, 4)));
        // Sent rows carry the user's avatar on the right, received ones the sender's on the left.
        assertTrue(x(row(screen, 0), R.id.user_avatar) > x(row(screen, 0), R.id.message_text));
        assertTrue(x(row(screen, 1), R.id.user_avatar) < x(row(screen, 1), R.id.message_text));
        assertFalse(row(screen, 0).findViewById(R.id.uploading_pb).getVisibility() == View.VISIBLE);
        assertEquals("项目组", ((android.widget.TextView) screen.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void aRowReusedForALinkWithoutAPictureKeepsNoneWhenTheEarlierLinksPictureArrives() throws Exception {
        Conversation chat = conversation(32, "Bob", alice + "," + bob, false);
        ConversationMessage pictured = message(chat, 511, alice, "share_link", 20);
        pictured.setGraph_json("{\"title\":\"有图\",\"url\":\"http://example.com/a\",\"thumbnail\":\"http://127.0.0.1:18080/office/files/thumb.png\"}");
        store(pictured);
        ConversationMessage plain = message(chat, 512, alice, "share_link", 19);
        plain.setGraph_json("{\"title\":\"无图\",\"url\":\"http://example.com/b\"}");
        store(plain);
        ConversationActivity screen = open(chat);
        aWhile();

        // The picture is put up only now, so no load of it has ended yet. The list binds a row to
        // the pictured link, then reuses it for the plain one at once.
        BufferedImage picture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        server.account.addFile("thumb.png", png.toByteArray());
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        aWhile();
        assertTrue(texts(reused).contains("无图"));
        assertNull(((ImageView) reused.findViewById(R.id.graph_thumb)).getDrawable());
    }

    /** Two seconds of the screen's life, long enough for a picture to come from the server. */
    private static void aWhile() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static int x(View row, int id) {
        int[] location = new int[2];
        row.findViewById(id).getLocationInWindow(location);
        return location[0];
    }
}
