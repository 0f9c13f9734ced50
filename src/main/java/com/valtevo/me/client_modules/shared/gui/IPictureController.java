/*
 * Both getPicture forms return a handle at once; the second also registers a listener for the end
 * of loading.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * Loads pictures from URLs and keeps them.
 */
public interface IPictureController {

	public ILoadedPicture getPicture(String url);

	/**
	 * As getPicture(url), and the listener is told when the picture has finished loading.
	 */
	public ILoadedPicture getPicture(String url, IPictureChangedListener listener);
}
