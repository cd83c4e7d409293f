package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import java.io.File;

/**
 * The voice engine of a conversation's adapter. It plays through AudioMediaManager: a voice sent
 * from this device plays from its local file, any other is downloaded first (or taken from the
 * downloads). A received voice played counts as heard. The adapter hands the engine to its voice
 * rows.
 */
public class PlayVoiceEngineImpl implements PlayVoiceEngine {

    /**
     * Must be set before playVoice: the item lookup, the completion callback and every refresh go
     * through it.
     */
    private ConversationMessageAdapter adapter;
    private Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playing;
    /**
     * -1 until a voice first plays; stopping or completing playback does not reset it.
     */
    private int playingVoicePosition = -1;
    /**
     * Integer.MIN_VALUE until the first playback sets it.
     */
    private int playingVoiceMessageId = Integer.MIN_VALUE;

    public void setAdapter(ConversationMessageAdapter adapter) {
        this.adapter = adapter;
    }

    /** The screen's handler (the rows' events go to it too). */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void playVoice(final int position) {
        final ConversationMessage message = (ConversationMessage) adapter.getItem(position);
        AudioMediaManager manager = AudioMediaManager.getInstance();
        // A second tap on the voice that is playing stops it. The check is by message id, so it
        // still holds if the row has moved to another position.
        if (manager.isPlaying() && manager.getMessageId() == message.getMessage_id()) {
            manager.stopAudio();
            playing = false;
            refresh();
            return;
        }
        // Any other voice stops at once, before a possible download.
        manager.stopAudio();
        String url = message.getDownload_url();
        if (url != null && url.startsWith("file://")) {
            play(position, message, new File(url.replaceFirst("file://", "")));
            return;
        }
        // Both callbacks play the file they receive: onComplete a fresh download, onDuplicate a
        // file already downloaded.
        WBSysUtils.downloadConversationFile(ContextProvider.getContext(), message, false, new FileDownloadHelper.FileDownloadListener() {
            @Override
            public void onComplete(File downloadedFile) {
                play(position, message, downloadedFile);
            }

            @Override
            public void onDuplicate(FilePO file, File downFile) {
                play(position, message, downFile);
            }
        });
    }

    private void play(final int position, final ConversationMessage message, final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = ContextProvider.getContext();
                AudioMediaManager manager = AudioMediaManager.getInstance();
                // Registered under the message id, which is what playVoice compares to detect a
                // second tap on the same voice.
                manager.setAudioFile(file, message.getMessage_id());
                // Replaced on each play. At the end of playback it clears playing and tells the
                // adapter before redrawing.
                manager.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        adapter.onPlayingCompletion();
                        refresh();
                    }
                });
                // The play mode is set before playAudio starts the stream.
                manager.setPlayVoiceMode(context, false);
                manager.playAudio(AudioManager.STREAM_MUSIC, 0);
                playing = true;
                playingVoicePosition = position;
                setPlayingVoiceMessageId(message.getMessage_id());
                // Only a voice that is still new and was sent by someone else is marked heard. The
                // flag is also written to the database so the change persists.
                if (message.isNewVoiceMessage() && message.getSender_id() != message.getCurrent_user_id()) {
                    message.setNew_flag("false");
                    DBStoreHelper.getInstance(context).updateMessageNewFlag(message);
                }
                refresh();
            }
        });
    }

    /**
     * Posted rather than run directly, because the adapter must be notified on the main thread and
     * refresh is also called from the completion listener.
     */
    private void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Changes only the flag; it does not stop any audio.
        this.playing = playing;
    }

    /** No loop mode here: the end of a voice starts no other. */
    @Override
    public boolean isNeedLoop() {
        return false;
    }

    @Override
    public int getPlayingVoicePosition() {
        return playingVoicePosition;
    }

    @Override
    public void setPlayingVoiceMessageId(int messageId) {
        this.playingVoiceMessageId = messageId;
    }
}
