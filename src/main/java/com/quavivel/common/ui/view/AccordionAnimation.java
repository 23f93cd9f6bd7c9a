/*
 * Builds fresh slide animations that move a view vertically by its parent's full height, each
 * lasting 200 ms and accelerating. Every call returns a new instance.
 */
package com.quavivel.common.ui.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AccordionAnimation {
	public static Animation inFromBottomAnimation() {
		// Starts one parent height below (1.0) and ends in place; Y fractions are of the parent's
		// height, and X stays at 0.
		Animation inFromBottom = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setDuration(200);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}
	public static Animation outToTopAnimation() {
		// Moves from in place to one parent height above (-1.0), the reverse of inFromBottom.
		Animation outToTop = new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		outToTop.setDuration(200);
		outToTop.setInterpolator(new AccelerateInterpolator());
		return outToTop;
	}
	public static Animation inFromTopAnimation() {
		Animation inFromTop = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromTop.setDuration(200);
		inFromTop.setInterpolator(new AccelerateInterpolator());
		return inFromTop;
	}
	public static Animation outToBottomAnimation() {
		Animation outToBottom = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		outToBottom.setDuration(200);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}
}
