/*
 * Base for entrance animations. start builds a fresh AnimatorSet, lets the subclass fill it for
 * the view, then gives it the shared 700 ms duration and starts it.
 */
package com.dalvetia.calendar.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框的入场动画，子类在setupAnimation中给出动画
 */
public abstract class BaseEffects {

	protected static final long DURATION = 700;

	protected abstract void setupAnimation(AnimatorSet animatorSet, View view);

	public void start(View view) {
		AnimatorSet animatorSet = new AnimatorSet();
		setupAnimation(animatorSet, view);
		// Set after setupAnimation, so it overrides any duration a subclass gave its own
		// animators.
		animatorSet.setDuration(DURATION);
		animatorSet.start();
	}
}
