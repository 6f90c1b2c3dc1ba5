/*
 * Starts the shared AudioPlayer on whatever source was set before this screen opened, and titles
 * the screen with it. A failing start is only logged, and the screen stays open.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.AudioPlayer;
import com.wellaren.helper.ErrorReporter;

/** Plays the audio player's source. */
public class MediaPlayerActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AudioPlayer audioPlayer = ((ApplicationContext) getApplicationContext()).audioPlayer;
		setTitle(audioPlayer.title);
		try {
			audioPlayer.play();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
}
