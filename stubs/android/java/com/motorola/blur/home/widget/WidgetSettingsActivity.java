/*
 * Any layout id of 0 or below gets the lone button, not only -1; a JSONException while storing is
 * logged and keeps the screen open with no redraw.
 */
package com.motorola.blur.home.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;

/**
 * Stand-in for the phone maker's home-screen widget framework (not published; not the maker's
 * code): the settings screen its launcher opens for a widget. It shows the app's settings layout
 * (without one, a done button alone) under the app's name and has the values bound; done stores
 * them, redraws the provider's widgets and closes.
 */
public abstract class WidgetSettingsActivity extends Activity {

	/** The settings layout; -1 for none. */
	protected abstract int getLayoutId();

	/** The settings' preferences resource; -1 for none. */
	protected abstract int getPreferencesId();

	protected abstract int getDoneButtonId();

	protected abstract int getAppNameId();

	protected abstract ChipWidgetProvider getProvider();

	protected abstract void bindSettingsValues();

	protected abstract void storeSettingsValues() throws JSONException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getAppNameId());
		View done;
		if (getLayoutId() > 0) {
			setContentView(getLayoutId());
			done = findViewById(getDoneButtonId());
		} else {
			Button button = new Button(this);
			button.setId(getDoneButtonId());
			button.setText(android.R.string.ok);
			setContentView(button);
			done = button;
		}
		bindSettingsValues();
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					storeSettingsValues();
				} catch (JSONException e) {
					Log.e("WidgetSettingsActivity", "settings not stored", e);
					return;
				}
				ChipWidgetProvider provider = getProvider();
				provider.updateWidget(WidgetSettingsActivity.this,
						provider.getWidgetIds(WidgetSettingsActivity.this, provider.getClass()));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
