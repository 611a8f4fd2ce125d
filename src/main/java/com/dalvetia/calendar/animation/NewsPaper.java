/*
 * Entrance effect that spins a view back to upright while it grows from a tenth of its size and
 * fades in from transparent.
 */
package com.dalvetia.calendar.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 报纸式入场：旋转着从小放大、淡入
 */
public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(AnimatorSet animatorSet, View view) {
		// All four run at once, and going from 1080 to 0 degrees is three full turns.
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "rotation", 1080, 0),
				ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1f),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
	}
}
