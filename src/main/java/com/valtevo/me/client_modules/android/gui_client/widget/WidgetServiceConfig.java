/*
 * Describes the widget to the backend as a GuiServiceConfiguration with its own name. It never
 * asks for GPS. Its minimal awake state follows the screen: 1 while ScreenOnOffReceiver reports
 * the screen on, 2 while it is off.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;

/**
 * The widget as a client of the backend service: configured like the GUI, without GPS, in
 * standby while the screen is on and hibernating while it is off.
 */
public class WidgetServiceConfig extends GuiServiceConfiguration {

	private final String name;

	public WidgetServiceConfig(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean demandsGPS(Context c) {
		return false;
	}

	@Override
	public byte getMinimalAwakeState() {
		return ScreenOnOffReceiver.isScreenOn() ? (byte) 1 : (byte) 2;
	}

	@Override
	public boolean updateScreenState(boolean nowOn) {
		// Returns true whatever the new state. nowOn is not kept, because getMinimalAwakeState
		// asks ScreenOnOffReceiver each time.
		return true;
	}
}
