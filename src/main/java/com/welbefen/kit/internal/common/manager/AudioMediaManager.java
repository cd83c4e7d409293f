/*
 * Plays one audio file at a time through a single MediaPlayer held by a lazily created singleton,
 * tracking a playing/idle status and the id of the message being played. Callers set the file and
 * an optional message id, then call playAudio. playAudio stops any current playback, swaps in a
 * fresh player, chooses the stream type and starts, optionally from an offset. Completion resets
 * the status and forwards to the caller's listener. Other methods request or abandon audio focus,
 * switch routing between speaker and earpiece, and check whether a floating window blocks audio
 * use.
 */
package com.welbefen.kit.internal.common.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;

public class AudioMediaManager {

	public static int STATUS_IDLE = 0;
	public static int STATUS_PLAYING = 1;

	private static AudioMediaManager instance;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private File audioFile;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private int status;
	private boolean backgroundPlayFlag = false;
	/**
	 * Integer.MIN_VALUE means no message; setAudioFile(File) uses it, and stopAudio resets to it.
	 */
	private int messageId = Integer.MIN_VALUE;

	public static AudioMediaManager getInstance() {
		if (instance == null) {
			instance = new AudioMediaManager();
		}
		return instance;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public void setAudioFile(File audioFile) {
		this.setAudioFile(audioFile, Integer.MIN_VALUE);
	}

	public void setAudioFile(File audioFile, int mMessageId) {
		this.audioFile = audioFile;
		this.messageId = mMessageId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	// 请求或释放audiofocus
	public void stopBackgroundAudioFocus(Context context, boolean gainOrLoss) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// true requests transient focus on the music stream and false abandons it; the null
		// listener means focus changes are not reported back.
		if (gainOrLoss) {
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			am.abandonAudioFocus(null);
		}
	}

	public void playAudio(int streamType, int duration) {
		if (mediaPlayer != null && audioFile != null) {
			try {
				stopAudio();
				mediaPlayer.release();
				// The previous player has been released, so a new one is built and the completion
				// wrapper is reattached before setting the stream type.
				mediaPlayer = new MediaPlayer();
				status = STATUS_PLAYING;
				mediaPlayer.setOnCompletionListener(mOnCompletionListener);
				// The background flag forces the voice-call stream and ignores the streamType
				// argument.
				if (backgroundPlayFlag) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				} else {
					mediaPlayer.setAudioStreamType(streamType);
				}
				playAudio(duration);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
		}
	}

	/**
	 * duration is a start offset in milliseconds: 3000 seeks 3 s in before starting, while 0 or a
	 * negative value plays from the beginning.
	 */
	private void playAudio(int duration) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(audioFile);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			if (duration > 0) {
				mediaPlayer.seekTo(duration);
			}
			mediaPlayer.start();
		} catch (Exception e) {
			// Resets status so isPlaying reports false after a failed prepare or start.
			status = STATUS_IDLE;
			MXLog.e("mx_app_warning", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public int getCurrentAudioPosition() {
		if (!isPlaying()) {
			return -1;
		} else {
			return mediaPlayer.getCurrentPosition();
		}
	}

	public void stopAudio() {
		stopAudio(false);
	}

	/**
	 * Does nothing when already idle. With completed set to true, it also deletes the audio file
	 * after stopping.
	 */
	public void stopAudio(boolean completed) {
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			messageId = Integer.MIN_VALUE;
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				if (completed) {
					audioFile.delete();
				}
			} catch (Exception e) {
			}
		}
	}

	public final boolean isPlaying() {
		if (mediaPlayer == null || status == STATUS_PLAYING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pausing marks the player idle, so a later stopAudio skips it and getCurrentAudioPosition
	 * returns -1.
	 */
	public void pauseAudio() {
		if (mediaPlayer != null && status != STATUS_IDLE) {
			status = STATUS_IDLE;
			mediaPlayer.pause();
		}
	}

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (onCompletionListener != null) {
				// Status is reset here only when a caller listener has been set.
				status = STATUS_IDLE;
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	public void setBackgroundPlayFlag(boolean backgroundPlayFlag) {
		this.backgroundPlayFlag = backgroundPlayFlag;
	}

	public void setPlayVoiceMode(Context context, boolean showVideo) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With video or background play, audio is routed to the earpiece in communication or
		// in-call mode with the voice-call stream at full volume. Otherwise it goes to the speaker
		// in normal mode, with the music volume written back at its current level.
		if (showVideo || backgroundPlayFlag) {
			audioManager.setSpeakerphoneOn(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			}
		} else {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);

		}
	}

	/*
	 * 判断 audio 资源是否已被 占用 由于大部分需要使用音频功能了的 界面都是弹出层，所以这里做一个简单的区分方式
	 */
	public boolean checkOccupyAudio(Context context) {
		// Any floating view registered in WindowManagerHelper counts as an ongoing conference: a
		// toast is shown and true is returned.
		if (WindowManagerHelper.getInstance().checkExistConference()) {
			Toast
					.makeText(context, context.getResources().getString(R.string.video_conference_ongoing),
							Toast.LENGTH_LONG)
					.show();
			return true;
		}
		return false;
	}

	public int getMessageId() {
		return this.messageId;
	}
}
