/*
 * Places the handle and content children in a vertical line and switches the content between shown
 * and hidden. setOpen records the target state at once, then either finishes directly or runs a
 * bouncing animator that slides the content in or out by its own height. endMove closes every
 * change the same way: it resets the slide, sets the visibility and the handle drawable, and tells
 * the panel listener. mIsOpen and mAnimator are the shared state, and a change is refused while
 * the animator is running.
 */
package com.quavivel.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavivel.R;
import com.quavivel.common.ui.interpolator.BounceInterpolator;
import com.quavivel.common.ui.interpolator.EasingType;

/**
 * A sliding panel made of a handle and a content view, both children named by the handle and
 * content attributes. Tapping the handle opens or closes the content; a top panel opens downwards
 * and a bottom panel upwards.
 */
public class Panel extends LinearLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	public interface OnPanelListener {
		public void onPanelOpened(Panel panel);

		public void onPanelClosed(Panel panel);
	}

	public interface OnPanelMoveListener {
		public void onPanelStartMove(boolean isDown);
	}

	private int mDuration;
	private int mPosition;
	private int mHandleId;
	private int mContentId;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private View mHandle;
	private View mContent;
	private boolean mIsOpen;
	private ValueAnimator mAnimator;
	private OnPanelListener mPanelListener;
	private OnPanelMoveListener mMoveListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// The defaults are 750 ms, the top position, and no handle or content id.
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The handle and content attributes must name children of this panel, otherwise the views
		// used below are null.
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// The content sits on the side the panel opens from.
		removeView(mHandle);
		removeView(mContent);
		if (mPosition == TOP) {
			addView(mContent);
			addView(mHandle);
		} else {
			addView(mHandle);
			addView(mContent);
		}
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mIsOpen, true);
			}
		});
		// The panel starts closed, in step with mIsOpen starting as false.
		mContent.setVisibility(GONE);
		updateHandle();
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mPanelListener = listener;
	}

	public void setOnPanelMoveListener(OnPanelMoveListener listener) {
		mMoveListener = listener;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * Returns false when the panel is already in that state or moving. The panel listener hears of
	 * the new state when the movement ends.
	 */
	public boolean setOpen(final boolean open, boolean animate) {
		// Checking the animator keeps a second tap from starting a new animation over one that is
		// still running.
		if (open == mIsOpen || (mAnimator != null && mAnimator.isRunning())) {
			return false;
		}
		if (mMoveListener != null) {
			// This is true when the content moves down, which happens when a top panel opens or a
			// bottom panel closes.
			mMoveListener.onPanelStartMove(open == (mPosition == TOP));
		}
		// Set before the move, so isOpen reports the target state while the move runs.
		mIsOpen = open;
		// The content is made visible during a close as well, so it can be seen sliding away, and
		// endMove hides it at the end.
		mContent.setVisibility(VISIBLE);
		if (!animate) {
			endMove();
			return true;
		}
		// The value is the hidden share of the content: it runs from 1 to 0 when opening and from
		// 0 to 1 when closing.
		mAnimator = ValueAnimator.ofFloat(open ? 1f : 0f, open ? 0f : 1f);
		mAnimator.setDuration(mDuration);
		mAnimator.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float hidden = (Float) animation.getAnimatedValue();
				// For a top panel 200 px high, a hidden share of 0.5 moves the content 100 px up,
				// while a bottom panel moves it down.
				mContent.setTranslationY((mPosition == TOP ? -hidden : hidden) * mContent.getHeight());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				endMove();
			}
		});
		mAnimator.start();
		return true;
	}

	private void endMove() {
		// Clears any slide left over from the animation, so the content rests in place.
		mContent.setTranslationY(0);
		mContent.setVisibility(mIsOpen ? VISIBLE : GONE);
		updateHandle();
		if (mPanelListener != null) {
			if (mIsOpen) {
				mPanelListener.onPanelOpened(this);
			} else {
				mPanelListener.onPanelClosed(this);
			}
		}
	}

	private void updateHandle() {
		Drawable handle = mIsOpen ? mOpenedHandle : mClosedHandle;
		// When there is no drawable for this state, the handle keeps its current background.
		if (handle != null) {
			mHandle.setBackgroundDrawable(handle);
		}
	}
}
