/*
 * Toggles a view's visibility with a 300 ms alpha animation: fadeTo makes the view visible and
 * starts the fade, and onAnimationEnd then sets the final visibility from the shown flag.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in and out. A hidden view is GONE.
 */
public class ViewFader implements Animation.AnimationListener {

	private static final long FADE_TIME = 300;
	private final View view;
	private boolean shown;

	public ViewFader(View view) {
		this.view = view;
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden.
		this.shown = view.getVisibility() == View.VISIBLE;
	}

	public void show() {
		fadeTo(true);
	}

	public void hide() {
		fadeTo(false);
	}

	private void fadeTo(boolean nowShown) {
		if (shown == nowShown) {
			return;
		}
		shown = nowShown;
		// The view must be visible for either fade to be seen, so it is made VISIBLE before fading
		// out as well as in.
		view.setVisibility(View.VISIBLE);
		AlphaAnimation fade = nowShown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		fade.setDuration(FADE_TIME);
		fade.setAnimationListener(this);
		view.startAnimation(fade);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reads the flag when the fade ends, so the visibility matches the latest show or hide
		// call.
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
