/*
 * Supplies the engine's platform services on Android. The TraX client parts come from the
 * superclass, while the localization handler and the picture factory are created once per factory
 * and returned on every call.
 */
package com.valtevo.me.client_modules.android;

import android.content.Context;

import com.valtevo.me.client_modules.shared.ILocalizationHandler;
import com.valtevo.me.client_modules.shared.IPictureFactory;
import com.valtevo.me.client_modules.shared.IPlatformFactory;
import com.valtevo.trax.client.android.AndroidTraXClientFactory;

/**
 * The Android parts of the engine: TraX's, plus the locale, bitmaps and the credentials an
 * administrator set (AndroidSettings, configured by GuiServiceConfiguration).
 */
public class AndroidPlatformFactory extends AndroidTraXClientFactory implements IPlatformFactory {

	private final ILocalizationHandler localizationHandler = new AndroidLocalizationHandler();
	private final IPictureFactory pictureFactory = new AndroidPictureFactory();

	public AndroidPlatformFactory(Context context) {
		super(context);
	}

	@Override
	public ILocalizationHandler getLocalizationHandler() {
		return localizationHandler;
	}

	@Override
	public IPictureFactory getPictureFactory() {
		return pictureFactory;
	}

	@Override
	public String[] getPresetCredentials() {
		// Each call returns a new two-element array of user name and password when
		// USE_FAKE_CREDENTIALS is set, and null otherwise.
		return AndroidSettings.USE_FAKE_CREDENTIALS
				? new String[] { AndroidSettings.DEFAULT_USER_NAME, AndroidSettings.DEFAULT_PASSWORD } : null;
	}
}
