package com.welbefen.kit.ui.chat;

/**
 * Plays the voice messages of a conversation, one at a time; in loop mode, the end of one starts
 * the next unheard received one below it.
 */
public interface PlayVoiceEngine {

    /** Plays the voice message at the position; the one playing there stops instead. */
    void playVoice(int position);

    boolean isPlaying();

    void setPlaying(boolean playing);

    boolean isNeedLoop();

    /** The position of the voice message playing (or that played last), -1 for none. */
    int getPlayingVoicePosition();

    void setPlayingVoiceMessageId(int messageId);
}
