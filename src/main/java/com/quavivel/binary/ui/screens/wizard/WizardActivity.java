/*
 * Runs a paged intro wizard: a ViewFlipper holds the pages, and a Next and a Previous button step
 * through them with slide-and-fade transitions built once in onCreate. Next stays hidden during
 * each forward slide and fades back in when the incoming page's animation ends. On some pages,
 * small frame-animated arrows play as the page arrives. Both buttons change text and background
 * depending on the page shown. Leaving from the first page via Previous, or from the last via
 * Next, closes the activity, first opening LoginActivity in a new task unless the launching intent
 * carries a nonzero "wizard" extra.
 */
package com.quavivel.binary.ui.screens.wizard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.LoginActivity;

public class WizardActivity extends Activity {

	/**
	 * Transition animations are created once in onCreate and handed to the flipper on each page
	 * change; the forward pair and the backward pair slide in opposite directions.
	 */
	private Animation inFromRight;
	private Animation outToLeft;
	private Animation inFromLeft;
	private Animation outToRight;
	/**
	 * Shared by every reveal of Next; its 2000 ms start offset delays the button after each slide
	 * ends.
	 */
	private Animation fadeInBtn;
	private ViewFlipper mFlipper;

	//wizard flipper index
	private static final int WELCOME_PAGE = 0;
	/**
	 * Positions of the flipper's children, compared with getDisplayedChild() to pick per-page
	 * behaviour.
	 */
	private static final int LOGIN_PAGE = 1;
	private static final int OPTION_PAGE = 2;
	private static final int OPEN_POSITION = 3;
	/**
	 * Last page: Next here ends the wizard instead of calling showNext().
	 */
	private static final int DEPOSIT_PAGE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wizard_root);

		inFromLeft = inFromLeftAnimation();
		inFromRight = inFromRightAnimation();
		outToLeft = outToLeftAnimation();
		outToRight = outToRightAnimation();
		fadeInBtn = fadeInAnimation();
		mFlipper = ((ViewFlipper) this.findViewById(R.id.flipper));

		final Button nextPage = (Button) this.findViewById(R.id.nextBtn);
		final Button prevPage = (Button) this.findViewById(R.id.prevBtn);
		// The first page has no previous page, so the left button starts as a skip-login exit
		// styled like the login button.
		prevPage.setText(R.string.skipLogin);
		prevPage.setBackgroundResource(R.drawable.wizard_login_btn);
		// Hidden first so it can be revealed with the fade rather than appearing at once.
		nextPage.setVisibility(View.GONE);
		final RelativeLayout mainView = (RelativeLayout)mFlipper.getChildAt(WELCOME_PAGE);
		// A fresh flipper shows child 0, so the button fades in right away; the else branch
		// instead waits for the welcome page's layout animation to finish.
		if (mFlipper.getDisplayedChild() == WELCOME_PAGE) {
			nextPage.setVisibility(View.VISIBLE);
			nextPage.startAnimation(fadeInBtn);
		} else {
			mainView.getLayoutAnimation().getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					nextPage.setVisibility(View.VISIBLE);
					nextPage.startAnimation(fadeInBtn);
				}
			});
		}
		nextPage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(mFlipper.getDisplayedChild() == DEPOSIT_PAGE){
					// getIntExtra returns the default 0 when the extra is absent, so a plain
					// launch goes on to login; any nonzero value only closes the wizard.
					if( getIntent().getIntExtra("wizard", 0) == 0 ){
						final Intent loginIntent = new Intent(WizardActivity.this, LoginActivity.class);
						loginIntent.setClass(WizardActivity.this, LoginActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(loginIntent);
					}
					finish();
					//end wizard
				}
				else{
					mFlipper.setInAnimation(inFromRight);
					mFlipper.setOutAnimation(outToLeft);
					// Next is hidden before the slide so it cannot be pressed mid-transition; the
					// listener below shows it again.
					nextPage.setVisibility(View.GONE);
					mFlipper.showNext();
					// After showNext, the current view carries the in animation set on the
					// flipper, so the end of that animation marks the end of the slide.
					final View mainView = mFlipper.getCurrentView();
					mainView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							nextPage.startAnimation(fadeInBtn);
							nextPage.setVisibility(View.VISIBLE);
						}
					});

					// Arrows are started after showNext so they play as the page slides in; the
					// helpers leave their views visible, so the arrows stay shown if the user
					// comes back to the page.
					if( mFlipper.getDisplayedChild() == LOGIN_PAGE ){
						animateUpSideDownLeft(R.id.animationlogin);
						animateRight(R.id.animationLoginSubmit);
					}

					if( mFlipper.getDisplayedChild() == OPTION_PAGE ){
						ImageView imgView = (ImageView)findViewById(R.id.animationOptionAsset);
						// The asset arrow gets a static upside-down image rather than a frame
						// animation.
						imgView.setBackgroundResource(R.drawable.leftarrowupsidedown);
						animateUpSideDownRight(R.id.animationOptionExpiry);
						animateLeft(R.id.animationOptionChart);
						animateRight(R.id.animationOptionCall);
					}

					if( mFlipper.getDisplayedChild() == OPEN_POSITION ){
						animateRight(R.id.animationOpenPosition);
					}

					// On reaching the last page, Next is restyled as the login button, since
					// pressing it again ends the wizard.
					if( mFlipper.getDisplayedChild() == DEPOSIT_PAGE ){
						nextPage.setBackgroundResource(R.drawable.wizard_login_btn);
						nextPage.setText(R.string.loginText);
					}
				}

				// Any forward step leaves the first page, so Previous switches from the skip-login
				// look to its normal back style.
				prevPage.setBackgroundResource(R.drawable.prev_btn);
				prevPage.setText(R.string.prevBtn);

			}
		});

		prevPage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Mirrors the Next exit on the last page: the same extra check, then finish().
				if( mFlipper.getDisplayedChild() == WELCOME_PAGE ){
					if( getIntent().getIntExtra("wizard", 0) == 0 ){
						final Intent loginIntent = new Intent(WizardActivity.this, LoginActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(loginIntent);
					}
					finish();
					inFromLeft = null;
					inFromRight = null;
					outToLeft = null;
					outToRight = null;
					fadeInBtn = null;
				}
				else{
					mFlipper.setInAnimation(inFromLeft);
					mFlipper.setOutAnimation(outToRight);
					mFlipper.showPrevious();
					// A forward slide cut short never ends, so Next shows again here.
					nextPage.setVisibility(View.VISIBLE);
					// Returning to the first page restores the skip-login styling set in onCreate.
					if( mFlipper.getDisplayedChild() == WELCOME_PAGE ){
						prevPage.setBackgroundResource(R.drawable.wizard_login_btn);
						prevPage.setText(R.string.skipLogin);
					}
					// Only a step back from the last page lands on OPEN_POSITION while Next still
					// has the login styling, so Next is reset to its normal label here.
					if( mFlipper.getDisplayedChild() == OPEN_POSITION ){
						nextPage.setBackgroundResource(R.drawable.next_btn);
						nextPage.setText(R.string.nextBtn);
					}
				}
			}
		});
	}



	/**
	 * Shows the arrow ImageView and plays the left-arrow frame animation once; the cast requires
	 * the background resource to be an AnimationDrawable, or it throws ClassCastException.
	 */
	private void animateLeft(int id)
	{
		ImageView imgView = (ImageView)findViewById(id);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.anim.arrow_left_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.setOneShot(true);
		frameAnimation.start();
	}

	/**
	 * Same steps as animateLeft, using the right-pointing frame set.
	 */
	private void animateRight(int id)
	{
		ImageView imgView = (ImageView)findViewById(id);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.anim.arrow_right_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.setOneShot(true);
		frameAnimation.start();
	}

	/**
	 * Same steps, using an upside-down left frame set loaded as a drawable resource rather than an
	 * anim resource.
	 */
	private void animateUpSideDownLeft(int id)
	{
		ImageView imgView = (ImageView)findViewById(id);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.drawable.arrow_upside_down_left_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.setOneShot(true);
		frameAnimation.start();
	}

	/**
	 * Same steps, using the upside-down right frame set.
	 */
	private void animateUpSideDownRight(int id)
	{
		ImageView imgView = (ImageView)findViewById(id);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.drawable.arrow_upside_down_right_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.setOneShot(true);
		frameAnimation.start();
	}

	/**
	 * Wraps the platform fade_in, delayed by a 2000 ms start offset, so Next appears about two
	 * seconds after each slide ends; the set is built with true, so its accelerate interpolator is
	 * applied to the child.
	 */
	protected Animation fadeInAnimation() {
		AnimationSet setAnim = new AnimationSet(true);
		Animation fadein = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

		fadein.setStartOffset(2000);
		setAnim.addAnimation(fadein);
		setAnim.setInterpolator(new AccelerateInterpolator());
		return setAnim;
	}

	/**
	 * Incoming page for Next: fades in over 350 ms while sliding from one parent width to the
	 * right (x = +1.0) to 0; the slide starts 150 ms late, so the whole transition takes 150 + 350
	 * = 500 ms.
	 */
	protected Animation inFromRightAnimation() {
		AnimationSet setAnim = new AnimationSet(true);
		Animation fadein = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		fadein.setDuration(350);
		inFromRight.setDuration(350);
		inFromRight.setStartOffset(150);
		setAnim.addAnimation(fadein);
		setAnim.addAnimation(inFromRight);
		setAnim.setInterpolator(new AccelerateInterpolator());
		return setAnim;
	}

	/**
	 * Outgoing page for Next: fades out while moving from 0 to one parent width to the left
	 * (-1.0), with the same 150 ms delay and 350 ms duration.
	 */
	protected Animation outToLeftAnimation() {
		AnimationSet setAnim = new AnimationSet(true);
		Animation fadeout = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		fadeout.setDuration(350);
		outtoLeft.setDuration(350);
		outtoLeft.setStartOffset(150);
		setAnim.addAnimation(fadeout);
		setAnim.addAnimation(outtoLeft);
		setAnim.setInterpolator(new AccelerateInterpolator());
		return setAnim;
	}

	/**
	 * Incoming page for Previous: starts one parent width to the left (-1.0) and slides to 0 with
	 * the same timings.
	 */
	protected Animation inFromLeftAnimation() {
		AnimationSet setAnim = new AnimationSet(true);
		Animation fadein = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f ,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		fadein.setDuration(350);
		inFromLeft.setDuration(350);
		inFromLeft.setStartOffset(150);
		setAnim.addAnimation(fadein);
		setAnim.addAnimation(inFromLeft);
		setAnim.setInterpolator(new AccelerateInterpolator());
		return setAnim;
	}

	/**
	 * Outgoing page for Previous: moves right to +1.0 while fading out, pairing with inFromLeft.
	 */
	protected Animation outToRightAnimation() {
		AnimationSet setAnim = new AnimationSet(true);
		Animation fadeout = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		fadeout.setDuration(350);
		outtoRight.setDuration(350);
		outtoRight.setStartOffset(150);
		setAnim.addAnimation(fadeout);
		setAnim.addAnimation(outtoRight);
		setAnim.setInterpolator(new AccelerateInterpolator());
		return setAnim;
	}

}
