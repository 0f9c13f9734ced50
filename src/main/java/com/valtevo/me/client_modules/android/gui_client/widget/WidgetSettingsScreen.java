/*
 * Settings activity for the widget, built on a home-screen widget settings base class. It supplies
 * the done-button id, the app-name resource and the provider singleton. The layout and preferences
 * ids are -1, and binding and storing settings do nothing.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import com.valtevo.me.client_modules.android_sl.R;
import com.motorola.blur.home.widget.ChipWidgetProvider;
import com.motorola.blur.home.widget.WidgetSettingsActivity;

import org.json.JSONException;

public class WidgetSettingsScreen extends WidgetSettingsActivity
{
	@Override
	protected int getLayoutId()
	{
		return -1;
	}

	@Override
	protected int getPreferencesId()
	{
		return -1;
	}

	@Override
	protected int getDoneButtonId()
	{
		return R.id.but_ok;
	}

	@Override
	protected int getAppNameId()
	{
		return R.string.app_name;
	}

	@Override
	protected ChipWidgetProvider getProvider()
	{
		return ValtevoAppWidgetProvider.getInstance();
	}

	@Override
	protected void bindSettingsValues() 
	{
	}

	@Override
	protected void storeSettingsValues() throws JSONException
	{
	}	
}
