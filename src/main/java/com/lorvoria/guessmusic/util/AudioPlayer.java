/*
 * Plays songs stored in assets, one at a time. Each play call releases the previous MediaPlayer
 * and builds, prepares and starts a new one. The callback runs when a song finishes, which a
 * looping song never does. pause keeps the player; stop releases it and must come before the next
 * one is made.
 */
package com.lorvoria.guessmusic.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放 assets 中的歌曲，一次只放一首
 */
public class AudioPlayer {
	public interface PlaybackCallback {
		void onComplete();
	}

	private Context context;
	private PlaybackCallback callback;
	private MediaPlayer mediaPlayer;

	public AudioPlayer(Context context, PlaybackCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void play(String fileName, boolean looping) {
		// 换掉正在播放的歌曲
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(fileName);
			// Assets are stored inside the package file, so the start offset and length pick out
			// this song's bytes within it.
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					callback.onComplete();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// A missing or unreadable asset is only logged. The new, unprepared player stays in
			// mediaPlayer, nothing plays and the callback never fires.
			Logger.log("AudioPlayer", fileName + ": " + e);
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
