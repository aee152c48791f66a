/*
 * For positive tension, eases progress past the end value and back; shifting t by one yields 0 at
 * t=0 and 1 at t=1.
 */
package android.backport.view.animation;

import android.view.animation.Interpolator;

public class OvershootInterpolator implements Interpolator {
	private final float mTension;

	public OvershootInterpolator() {
		mTension = 2.0f;
	}

	public OvershootInterpolator(float tension) {
		mTension = tension;
	}

	public float getInterpolation(float t) {
		// _o(t) = t * t * ((tension + 1) * t + tension)
		// o(t) = _o(t - 1) + 1
		t -= 1.0f;
		return t * t * ((mTension + 1) * t + mTension) + 1.0f;
	}
}
