/*
 * PushPluginController.init takes its HTTP requestor, storage and platform handler from the
 * inherited part and the rest from here.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.client.ITraXClientFactory;

/**
 * The platform parts the engine works with: those of the TraX client, plus the platform's
 * localization and pictures, and credentials preset on the device (or null).
 */
public interface IPlatformFactory extends ITraXClientFactory {

	/**
	 * May return null; localize then leaves language, country and units unchanged.
	 */
	public ILocalizationHandler getLocalizationHandler();

	public IPictureFactory getPictureFactory();

	/**
	 * @return {user name, password} set on the device by an administrator, or null to use the
	 *         stored or newly created account.
	 */
	public String[] getPresetCredentials();
}
