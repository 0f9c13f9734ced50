/*
 * Handle to a picture loading from a URL; callers either poll hasFinishedLoading and picture(), or
 * register a listener to be told when loading ends.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * A picture loaded from a URL. Until it has finished loading, picture() gives the loading
 * placeholder; a failed load gives the failed placeholder.
 */
public interface ILoadedPicture {

	public String getUrl();

	public Object picture();

	public boolean hasFinishedLoading();

	public void addPictureChangedListener(IPictureChangedListener listener);

	public void removePictureChangedListener(IPictureChangedListener listener);
}
