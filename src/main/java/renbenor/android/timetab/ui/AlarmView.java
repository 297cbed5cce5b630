/*
 * Full-screen alarm that shows which course is coming up, where, and in how many minutes, taken
 * from three string extras. It plays the alarm sound chosen in the default shared preferences on a
 * loop until the glow-pad target is triggered. An empty sound setting leaves the player silent.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import renbenor.android.timetab.R;
import renbenor.android.timetab.glopadview.GlowPadView;

import java.io.IOException;

public class AlarmView extends Activity {
	
	/**
	 * Public so the caller that launches this screen can fill the same extra keys.
	 */
	public static final String COURSENAME = "course_name";
	public static final String COURSELOCATION = "course_location";
	public static final String MINUTE = "minute_left";
	
	private GlowPadView mGlowPadView;
	private MediaPlayer mMediaPlayer;
	private SharedPreferences mSharedPreferences;
	private String mNotificationSound;
	private TextView mYouHaveTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glowpadview);
		
		mYouHaveTv = (TextView) findViewById(R.id.you_have);
		
		Intent intent = getIntent();
		final String courseName = intent.getStringExtra(COURSENAME);
		final String courseLocation = intent.getStringExtra(COURSELOCATION);
		final String minutesLeft = intent.getStringExtra(MINUTE);
		final String minuteWord;
		
		// The MINUTE extra must hold an integer string; a null or non-numeric value throws
		// NumberFormatException here.
		if (Integer.parseInt(minutesLeft) > 1) {
			// Any value of 1 or less, including 0 and negatives, gets the singular word: "5" gives
			// "in 5 minutes", "1" gives "in 1 minute".
			minuteWord = " minutes";
		} else {
			minuteWord = " minute";
		}
		
		mYouHaveTv.setText("You have " + courseName + " @ " + courseLocation + 
				" in " + minutesLeft + minuteWord);
		
		mMediaPlayer = new MediaPlayer();
		// This listener is attached only to the first player. When a sound is set, that player is
		// released below and its looping replacement has no listener.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mMediaPlayer.setDataSource(mNotificationSound);
					mp.prepare();
					mp.start();
				} catch (IOException e) {}
			}
		});
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AlarmView.this);
		mNotificationSound = mSharedPreferences.getString(getString(R.string.alarm_sound), "");
		
		if (!mNotificationSound.isEmpty()) {
			// A fresh player is prepared synchronously. If the path cannot be read, the
			// IOException is swallowed and the alarm stays silent.
			mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			
			try {
				mMediaPlayer.setDataSource(mNotificationSound);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {}
		}
		
		mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
		mGlowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
			@Override
			public void onReleased(View v, int whichHandle) {}

			@Override
			public void onGrabbedStateChange(View v, int whichHandle) {}

			@Override
			public void onGrabbed(View v, int whichHandle) {}

			@Override
			public void onFinishFinalAnimation() {}

			@Override
			public void onTrigger(View v, int whichHandle) {
				// Only the target drawn with ic_timetab_glowpad stops the sound and closes the
				// screen; other targets are ignored.
				int resId = mGlowPadView.getResourceIdForTarget(whichHandle);
				
				switch (resId) {
				case R.drawable.ic_timetab_glowpad:
					// Stop and release run only while playing; otherwise the player is released in
					// onDestroy.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}
					
					finish();
					
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen (Back) stops the looping sound, which nothing else could then stop.
		mMediaPlayer.release();
	}
}
