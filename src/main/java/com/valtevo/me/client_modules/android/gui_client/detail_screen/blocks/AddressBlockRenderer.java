/*
 * Shows where an event is in one text line. doUpdateAppearance prefers the block's label;
 * otherwise it asks the location string cache about the event's map position, registering the row
 * as the waiter. Until the cache has an address the coordinates are shown. When the cache reports
 * one, handleLocationStringFound posts a refresh, whose lookup then finds it. Clean-up aborts any
 * pending lookup.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IAddressContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.trax.shared.shape.Coord;

/**
 * The address row of an event: the block's label, or else the address of the event's position
 * as the location string cache finds it. A click leads to the map (through the row click
 * listener).
 */
public class AddressBlockRenderer extends ABaseBlockRenderer implements ILocationStringWaiter {

	private IPushEvent event;

	public AddressBlockRenderer(Context c, DynamicListView list, ViewGroup rootView, IAddressContentBlock addressBlock,
			IPushEvent event) {
		this.event = event;
		// Set before setContentView, whose first fill needs both the event and the block.
		block = addressBlock;
		setContentView(createLayout(c), rootView);
	}

	protected View createLayout(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_address"), null);
		result.setOnClickListener(rowClickHandler);
		return result;
	}

	@Override
	public IAddressContentBlock getBlock() {
		return (IAddressContentBlock) block;
	}

	@Override
	protected void doUpdateAppearance() {
		if (event == null || block == null) {
			return;
		}
		String text = block.getLabel();
		Coord pos = event.getMapPosition();
		// A non-empty label always wins; with no label and no position, the label is shown as it
		// is.
		if ((text == null || text.length() == 0) && pos != null) {
			IAddress address = PushPluginController.instance().getLocationStringCache().getAddress(pos, 25, this);
			// On a cache miss the text is latitude and longitude as delocalized number strings
			// joined by ", ", so the row is never left blank while the lookup runs.
			text = address == null ? Utilities.getDelocalizedNumberString(pos.getLat()) + ", "
					+ Utilities.getDelocalizedNumberString(pos.getLon()) : Utilities.buildAddressString(address);
		}
		((TextView) view.findViewById(ResourceTranslator.getWidgetId("row_content"))).setText(text);
	}

	public void handleLocationStringFound(Coord position, IAddress address) {
		// A null address leaves the coordinates in place; the refresh is posted rather than run
		// here, so it reaches the UI thread whichever thread calls back.
		if (address != null) {
			postUpdateAppearance();
		}
	}

	@Override
	protected void doCleanUp() {
		// Aborted first, so the cache can't call back into a row that has lost its event and
		// block.
		PushPluginController.instance().getLocationStringCache().abortRequest(this);
		event = null;
		super.doCleanUp();
	}
}
