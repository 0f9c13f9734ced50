/*
 * Builds the menu once, in onCreate: the home item, then the app's items, each an ImageButton in
 * one LinearLayout; a tap starts its intent and finishes the activity.
 */
package com.motorola.blur.home.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone maker's home-screen widget framework (not published; not the maker's
 * code): the menu its launcher shows when the user taps an empty area of a widget. It is started
 * with the widget's id (AppWidgetManager.EXTRA_APPWIDGET_ID); the app adds its items to the
 * launcher's own one (back to the home screen), and a tap on an item starts the item's intent.
 */
public abstract class AbstractEmptyClickActivity extends Activity {

	/** One entry of the menu: an icon and what it opens. */
	public static class EmptyClickItem {
		public int iconId;
		public Intent intent;
	}

	/** Adds the app's items for the given widget to the menu. */
	protected abstract void addEmptyClickItems(int widgetID, List<EmptyClickItem> items);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<EmptyClickItem> items = new ArrayList<EmptyClickItem>();
		EmptyClickItem home = new EmptyClickItem();
		home.iconId = android.R.drawable.ic_menu_revert;
		home.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		items.add(home);
		addEmptyClickItems(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID), items);
		LinearLayout menu = new LinearLayout(this);
		for (final EmptyClickItem item : items) {
			ImageButton button = new ImageButton(this);
			button.setImageResource(item.iconId);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(item.intent);
					finish();
				}
			});
			menu.addView(button);
		}
		setContentView(menu);
	}
}
