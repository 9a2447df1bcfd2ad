package com.lee.android.app.barcode.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short raw sound once, e.g. the shutter sound after a scan.
 */
public final class SoundPlayer {

	private SoundPlayer() {
	}

	/**
	 * The player is released when the sound ends; a sound that can't be loaded is skipped.
	 */
	public static void play(Context context, int rawRes) {
		// The application context keeps the player from holding an activity; create returns null
		// when the sound can't be loaded.
		MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), rawRes);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// Playback is asynchronous; play returns at once and the player releases itself at the
		// end.
		player.start();
	}
}
