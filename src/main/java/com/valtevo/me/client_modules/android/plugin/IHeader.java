/*
 * What a screen may do with the plugin header: show a title, a service or an image, show or hide
 * buttons by type, show loading and its end, react to status icon clicks and compass warnings, and
 * forward lifecycle calls. ResultListScreen calls showTitle with the service's name on each
 * resume.
 */
package com.valtevo.me.client_modules.android.plugin;

import android.view.View;

import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * The header that a plugin puts above every screen (into the view header_spacer): title or image,
 * status icons, a loading indicator and buttons by type (2 = pick a fake position).
 */
public interface IHeader {

	public View getView();

	public void hideButton(byte buttonType);

	public boolean showButton(byte buttonType, View.OnClickListener clickListener);

	public boolean showLoading();

	public void showLoadingDone();

	public void setStatusIconClickListener(View.OnClickListener onClickListener);

	public void onResume();

	public void onPause();

	public void compassNeedsCalibration(boolean needsCalibration);

	public void hideCompassWarning();

	public void cleanUp();

	public boolean showService(IService service);

	public boolean showTitle(String nuText);

	public void showImage(String pictureUrl);
}
