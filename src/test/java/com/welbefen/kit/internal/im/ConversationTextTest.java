package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A text row: a double tap shows the text alone, enlarged; a tap on a topic link opens the topic,
 * one on a web address opens it in the browser.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationTextTest extends ConversationTestCase {
    private static final String TEXT = "#周会# 议程 http://example.com/agenda";

    @Test
    public void doubleTapShowsTheTextAloneAndLinksOpen() throws Exception {
        Conversation chat = conversation(32, null, alice + "," + bob, false);
        ConversationMessage message = message(chat, 601, bob, "text_message", 5);
        message.setBody_text("<a href=\"#topics/5\">#周会#</a> 议程 http://example.com/agenda");
        store(message);
        ConversationActivity screen = open(chat);
        SpannableTextView text = (SpannableTextView) row(screen, 0).findViewById(R.id.message_text);
        assertEquals(TEXT, text.getText().toString());

        // A double tap: the text alone on the whole screen, half as large again.
        tap(text, TEXT.indexOf("议程"));
        tap(text, TEXT.indexOf("议程"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SpannableTextView full = (SpannableTextView) dialog.findViewById(R.id.message_full_text);
        assertEquals(TEXT, full.getText().toString());
        assertEquals(1.5f, full.getScale(), 0.001f);
        dialog.dismiss();
        Thread.sleep(600);

        // A tap on the topic opens it, named without its marks.
        tap(text, 1);
        Intent topic = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicsDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(5, topic.getIntExtra("topic_id", 0));
        assertEquals("周会", topic.getStringExtra("topic_name"));
        Thread.sleep(600);

        // A tap on the address opens it.
        tap(text, TEXT.indexOf("example"));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com/agenda", web.getDataString());
    }

    @Test
    public void tappingALinkNoAppOpensLeavesTheChatOpen() throws Exception {
        Conversation chat = conversation(32, null, alice + "," + bob, false);
        ConversationMessage message = message(chat, 601, bob, "text_message", 5);
        message.setBody_text("会议 <a href=\"meeting://join?confno=123\">入会</a>");
        store(message);
        ConversationActivity screen = open(chat);
        SpannableTextView text = (SpannableTextView) row(screen, 0).findViewById(R.id.message_text);
        shadowOf(app).checkActivities(true);

        tap(text, text.getText().toString().indexOf("入会"));
        assertTrue(!screen.isFinishing());
    }

    /** A finger down and up on the character at the offset, then the wait for a single tap. */
    private static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 2;
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
