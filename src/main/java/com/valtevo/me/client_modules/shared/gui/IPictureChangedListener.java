/*
 * The finished picture is passed along, so one listener can serve several pictures.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * Told when a picture has finished loading.
 */
public interface IPictureChangedListener {

	public void pictureChanged(ILoadedPicture picture);
}
