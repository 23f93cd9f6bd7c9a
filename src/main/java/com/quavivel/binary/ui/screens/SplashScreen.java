/*
 * Shows a frame-animated splash, then opens the next screen after 1500 ms, or at once on the first
 * touch. The first time the "first" setting is true it opens the wizard and clears the setting;
 * any other time it opens the login screen.
 */
package com.quavivel.binary.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.wizard.WizardActivity;
import com.quavivel.common.data.StorageManager;

public class SplashScreen extends Activity {

	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout); 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			ImageView img = (ImageView) findViewById(R.id.SplashImageView);
			// The animation is set up and started only once the window has focus, not in onCreate.
			img.setBackgroundResource(R.drawable.splashanim);
			AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
		
			frameAnimation.start();
		
			// A run still queued from an earlier focus is dropped, so the next screen opens once.
			mHandler.removeCallbacks(mRun);
			mHandler.postDelayed(mRun, 1500);	
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
	
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch cancels the pending delayed run and opens the next screen right away.
			mHandler.removeCallbacks(mRun);
			mHandler.post(mRun);
		}
		
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		// Backing out cancels the pending run, so no next screen opens after the splash closes.
		mHandler.removeCallbacks(mRun);
		super.onBackPressed();
	}	
	
	private Runnable mRun = new Runnable() {

		public void run() {
			// The splash finishes itself before starting the next screen, so it does not stay in
			// the back stack.
			SplashScreen.this.finish();
		
			Intent intent = new Intent();
			// An unset "first" setting reads as false and leads to login. When it is true, it is
			// written back as false, so the wizard is shown only once.
			boolean isFirst = StorageManager.INSTANCE.getBooleanFromSettings("first", false);
			if(!isFirst) {
				intent.setClass(SplashScreen.this, LoginActivity.class);
			} else {
				intent.setClass(SplashScreen.this, WizardActivity.class);
				StorageManager.INSTANCE.setValue("first", false, true);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
}
