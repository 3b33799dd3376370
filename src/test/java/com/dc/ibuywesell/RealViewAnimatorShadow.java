package com.dc.ibuywesell;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs ViewAnimator's own code, as a device does. (Robolectric's ShadowViewAnimator keeps the
 * displayed child apart from the real one, so it goes stale when a child is removed.)
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
