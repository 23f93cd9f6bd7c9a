package com.quavivel;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator and ViewFlipper run their own code, animations included, as on a device,
 * in place of Robolectric's simplified ViewAnimator.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
