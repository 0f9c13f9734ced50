package com.valtevo.me.client_modules.android.gui_client.widget;

import android.content.Intent;

import com.valtevo.me.client_modules.android_sl.R;
import com.motorola.blur.home.widget.AbstractEmptyClickActivity;

import java.util.List;

/**
 * Provides the items offered when the user clicks on an empty area of a widget.
 */
public class WidgetEmptyClickActivity extends AbstractEmptyClickActivity {

	@Override
	protected void addEmptyClickItems(int widgetID, List<EmptyClickItem> items) {

		// first list item: if there is content in the widget, offer a menu
		// item to launch the event details
		Intent detailsIntent = WidgetViewFactory.getEventDetailsIntent(
				getApplicationContext(), widgetID);

		// The details item exists only when the widget has content, and it is placed first.
		if (detailsIntent != null) {
			EmptyClickItem item = new EmptyClickItem();
			item.iconId = R.drawable.aq_ratingstar_full;
			item.intent = detailsIntent;
			items.add(0, item);
		}

		EmptyClickItem item = new EmptyClickItem();

		item.iconId = R.drawable.aq_ratingstar_half;
		
		item.intent = WidgetViewFactory.getMainDeckIntent( getApplicationContext() );

		// Inserting at index 1 requires the list to already hold an item, either the details item
		// or one supplied by the caller.
		items.add(1, item);
	}
}
