/*
 * Declares the one step callback that an animated object offers its driver.
 */
package com.valtevo.me.client_modules.android.tools;

/**
 * Something that the Animator steps periodically on its thread.
 */
public interface IAnimatable {

	public void animationStep();
}
