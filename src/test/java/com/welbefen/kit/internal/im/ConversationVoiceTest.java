/*
 * Plays a received voice message end to end. The message is stored unheard, with a download path
 * on the test server. A tap downloads it and plays it through AudioMediaManager, marking it heard
 * on screen and in the database, and a second tap stops it.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A received voice row: a tap downloads the voice and plays it (it counts as heard), another tap
 * stops it.
 */
public class ConversationVoiceTest extends ConversationTestCase {

    @Test
    public void aTapPlaysTheVoiceAndAnotherStopsIt() throws Exception {
        // The host plays any file as a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 60000 ms, with no preparation delay, so playback is still going when the test
                // checks it.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Conversation chat = conversation(34, null, alice + "," + bob, false);
        ConversationMessage voice = message(chat, 801, bob, "voice_file", 5);
        voice.setDuration(3);
        voice.setDownload_url(server.files.put("voice.amr", "audio/amr", new byte[512]));
        store(voice);
        final ConversationActivity screen = open(chat);
        // Before any tap, the row shows the unread mark.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.voice_unread).getVisibility());

        row(screen, 0).findViewById(R.id.voice_click_area).performClick();
        // Download and playback don't finish within the tap, so the test waits until the player
        // plays and the row reads '播放中'.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AudioMediaManager.getInstance().isPlaying() && texts(row(screen, 0)).contains("播放中");
            }
        });
        assertEquals(801, AudioMediaManager.getInstance().getMessageId());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.voice_unread).getVisibility());
        // Heard is stored as new_flag 'false' on the message in the device's database.
        assertEquals("false", DBStoreHelper.getInstance(app).queryMessageByID("801", alice).getNew_flag());

        row(screen, 0).findViewById(R.id.voice_click_area).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The exact text '播放' marks the row as stopped; '播放中' is a different entry.
                return texts(row(screen, 0)).contains("播放");
            }
        });
        assertFalse(AudioMediaManager.getInstance().isPlaying());
    }
}
