package com.quavivel.common.ui.interpolator;

/**
 * Direction of an easing curve, shared by the bounce and elastic interpolators.
 */
public class EasingType {

	/**
	 * The Enum Type.
	 */
	public static enum Type {
		IN,
		OUT,
		INOUT
	}
}
