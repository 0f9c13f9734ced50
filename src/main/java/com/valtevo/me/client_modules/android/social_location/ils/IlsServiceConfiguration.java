/*
 * Supplies the "ils" GUI service configuration: it always demands GPS, asks for a minimal awake
 * state of 0, and returns true from every screen-state update.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;

public class IlsServiceConfiguration extends GuiServiceConfiguration {

	public static final String ILS_CONFIGURATION_NAME = "ils";

	@Override
	public String getName() {
		return ILS_CONFIGURATION_NAME;
	}

	@Override
	public boolean demandsGPS(Context c) {
		return true;
	}

	@Override
	public byte getMinimalAwakeState() {
		return 0;
	}
	
	@Override
	public boolean updateScreenState(boolean shouldBeWakened) {
		return true;
	}
}
