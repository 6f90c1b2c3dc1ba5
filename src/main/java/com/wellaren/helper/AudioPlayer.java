/*
 * Holds the current source and repeat flag, which play() reads when it runs, so setSource and
 * setRepeat must come first. Each play() releases the previous MediaPlayer, builds a new one and
 * prepares it asynchronously. Sound starts in the prepared callback, after play() has returned.
 */
package com.wellaren.helper;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one audio source at a time; MediaPlayerActivity starts it. */
public final class AudioPlayer {
	public String url;
	public String title;
	private boolean repeat;
	private MediaPlayer player;

	public void setSource(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void play() throws IOException {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setDataSource(url);
		player.setLooping(repeat);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.start();
			}
		});
		player.prepareAsync();
	}
}
