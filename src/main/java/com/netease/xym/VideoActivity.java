/*
 * Shows a raw video resource in a VideoView that fills the activity, and closes the activity when
 * playback completes, when playback fails, or when the view is touched.
 */
package com.netease.xym;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/** Plays the game's video full screen and gives the screen back to the game when it ends. */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true tells VideoView the error is handled, so it shows no error dialog
				// of its own and the activity just closes.
				return true;
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Consuming the touch keeps it from reaching anything else while the activity
				// finishes.
				return true;
			}
		});
		// The android.resource URI joins this package's name with the raw resource id, so playback
		// reads the video bundled in the APK.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.game_video));
		videoView.start();
	}
}
