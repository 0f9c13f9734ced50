/*
 * PictureController asks getPicture before loading any URL. It falls back on the loading and
 * failed pictures while a load runs or after it fails.
 */
package com.valtevo.me.client_modules.shared;

/**
 * The pictures that ship with the plugin: placeholders while loading or after a failure, and
 * pictures that stand for a URL.
 */
public interface IPackagePictureProvider {

	public Object getLoadingPicture();

	public Object getLoadingFailedPicture();

	/**
	 * @return the packaged picture that stands for the URL, or null if there is none.
	 */
	public Object getPicture(String url);

	public Object getLoadingMapPicture();

	public Object getServiceIconLoadingPicture();
}
