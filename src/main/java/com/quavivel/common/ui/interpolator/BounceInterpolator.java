/*
 * Eases an animation with a bouncing curve: out() chains four parabolas, in() mirrors it, and
 * inout() runs in for the first half and out for the second. The constructor's type picks which of
 * the three applies.
 */
package com.quavivel.common.ui.interpolator;

import android.view.animation.Interpolator;

import com.quavivel.common.ui.interpolator.EasingType.Type;

/**
 * The Class BounceInterpolator.
 */
public class  BounceInterpolator implements Interpolator
{
	private Type type;

	/**
	 * Instantiates a new bounce interpolator.
	 *
	 * @param type the type
	 */
	public BounceInterpolator(Type type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float t) {
		// A type other than IN, OUT or INOUT, such as null, maps every t to 0.
		return type == Type.IN ? in(t) :
			(type == Type.OUT ? out(t) : (type == Type.INOUT ? inout(t) : 0));
	}

	private float out(float t) {
		float p;
		// 7.5625 is (11/4)^2, so each parabola meets 1 at its segment ends; at t = 4/11,
		// 7.5625*16/121 = 1.
		if( t < 4.0/11.0 )
			p = 7.5625f*t*t;
		else if(  t < 8.0/11.0 ) {
			float p1 = (float) (t - 6.0/11.0);
			p = 7.5625f*p1*p1 + 0.75f;
		}
		else if(  t < 10.0/11.0 ) {
			float p1 = (float) (t - 9.0/11.0);
			p = 7.5625f*p1*p1 + 0.9375f;
		}
		else {
			float p1 = (float) (t - 21.0/22.0);
			p = 7.5625f*p1*p1 + 0.984375f;
		}
		return p;
	}

	private float in(float t) {
		return 1 - out(1-t);
	}

	private float inout(float t) {
		return t < 0.5f ? in(t*2) * 0.5f : out(t*2-1) * 0.5f + 0.5f;
	}
}
