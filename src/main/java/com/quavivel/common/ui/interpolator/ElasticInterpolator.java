package com.quavivel.common.ui.interpolator;

import android.view.animation.Interpolator;

import com.quavivel.common.ui.interpolator.EasingType.Type;

/**
 * Elastic easing with amplitude a and period p. A null type yields 0.
 */
public class ElasticInterpolator implements Interpolator
{
	private Type type;
	private float amplitude;
	private float period;

	/**
	 * Instantiates a new elastic interpolator.
	 *
	 * @param type the type
	 * @param amplitude the amplitude
	 * @param period the period
	 */
	public ElasticInterpolator(Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float t) {
		return type == Type.IN ? in(t, amplitude, period) :
			(type == Type.OUT ? out(t, amplitude, period) : (type == Type.INOUT ? inout(t, amplitude, period) : 0));
	}

	private float in(float t, float a, float p) {
	    float s, pp; // scope: all set in conditionals
	    float res; // return value

	    // handle special cases around domain refs first
	    if( 0 == t ) {
	        // The endpoints are pinned exactly, and any t of 1 or more clamps to 1.
	        res = 0;
	    } else if( 1 <= t ) {
	        res = 1;
	    }

	    else { // scope for following declarations

	        // set default period
	        boolean s_unset = 0 == p;
	        // A period of 0 would divide by zero in the sine argument, so it becomes 0.3.
	        if( s_unset )
	            p = .3f;

	        // Amplitudes under 1 are raised to 1. p/4 equals the general formula at a = 1 because
	        // asin(1) = π/2. Keeping a at 1 or more also keeps asin(1/a) defined.
	        if( 0 == a || a < 1 ) {
	            a = 1;
	            s = p/4;
	        }
	        else
	            s = (float)(p / (2 * Math.PI) * Math.asin( 1 / a ));
	        // regular case, invoke math fx
	        pp = t-1;

	        // pp runs from -1 to 0, so 2^(10·pp) grows from about 0.001 to 1 and the oscillation
	        // swells toward the end.
	        res = -(float)(Math.pow( 2, 10*pp ) * a * Math.sin( (pp-s)*(2* Math.PI)/p ));
	    }
	    return res;
	}

	private float out(float t, float a, float p) {
	    float s, pp; // scope: all set in conditionals
	    float res; // return value

	    // handle special cases around domain refs first
	    if( 0 == t ) {
	        res = 0;
	    } else if( 1 <= t ) {
	        res = 1;
	    }

	    else { // scope for following declarations

	        // set default period
	        boolean s_unset = 0 == p;
	        if( s_unset )
	            p = .3f;

	        if( 0 == a || a < 1 ) {
	            a = 1;
	            s = p/4;
	        }
	        else
	            s = (float)(Math.asin( 1 / a ) * (p / (2 * Math.PI)));
	        // regular case, invoke math fx
	        pp = t;

	        // 2^(-10·t) decays from 1, so the oscillation around 1 dies out.
	        res = (float)(a * Math.pow( 2, -10*pp ) * Math.sin( (pp-s)*(2* Math.PI)/p ) + 1);
	    }
	    return res;
	}

	private float inout(float t, float a, float p) {
	    float s, pp; // scope: all set in conditionals
	    float res; // return value

	    // handle special cases around domain refs first
	    if( 0 == t ) {
	        res=0;
	    } else if( 1 <= t ) {
	        res=1;
	    }

	    else { // scope for following declarations

	        // set default period
	        boolean s_unset = 0 == p;
	        if( s_unset )
	            p = .3f * 1.5f;

	        if( 0 == a || a < 1 ) {
	            a = 1;
	            s = p/4;
	        }
	        else
	            s = (float)(p / (2 * Math.PI) * Math.asin( 1 / a ));

	        // regular case, invoke math fx


	        if( (pp = t*2 ) < 1 ) {
	            // first half of the range
	            pp = pp-1;
	            // pp lies in -1..0, and scaling by -0.5 keeps this half near 0..0.5. The second
	            // half mirrors it, offset by +1.
	            res = (float)(Math.pow( 2, 10*pp ) * a * Math.sin( (pp-s)*(2* Math.PI)/p ) * -.5);
	        }

	        else {
	            // second half of the range
	            pp = pp-1;
	            res = (float)(Math.pow( 2, -10*pp ) * a * Math.sin( (pp-s)*(2* Math.PI)/p ) * .5 + 1);
	        }
	    }
	    return res;



	}
}
