/*
 * Fills a label with the address of the location field kept in the label's tag. run shows a cached
 * address at once, or the raw coordinates, and passes itself to the cache so
 * handleLocationStringFound is called when a lookup finishes. The active flag gates both paths:
 * only activate starts the display, and after unhook no result reaches the label.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.widget.TextView;

import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLocationBox;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Shows the address of a form's location field in its label (the label's tag is the field). Run
 * on the UI thread; a field still without a location takes the latest position.
 */
class LocationStringWaiter implements Runnable, ILocationStringWaiter {

	private TextView label;
	private boolean active;

	public LocationStringWaiter(TextView label) {
		this.label = label;
	}

	public IInputFieldLocationBox getField() {
		return (IInputFieldLocationBox) label.getTag();
	}

	/**
	 * Starts showing the field's address.
	 */
	public void activate() {
		// Set before run, because run does nothing while inactive.
		active = true;
		run();
	}

	public void unhook() {
		active = false;
		// Also withdraws the pending lookup from the cache; any result that still arrives is
		// dropped by the active check.
		PushPluginController.instance().getLocationStringCache().abortRequest(this);
	}

	public void run() {
		final TextView labelCopy = label;
		if (!active || labelCopy == null) {
			return;
		}
		IInputFieldLocationBox field = getField();
		Coord pos = field.getLocation();
		if (pos == null) {
			pos = PushPluginController.instance().getLatestPosition();
			// Stored in the field, so the form keeps the fallback position, and later runs and
			// callbacks compare against it.
			field.setLocation(pos);
		}
		if (pos == null) {
			labelCopy.setText("");
			return;
		}
		// A null answer leaves the coordinates in the label until handleLocationStringFound
		// replaces them with the address.
		IAddress address = PushPluginController.instance().getLocationStringCache()
				.getAddress(pos, 25, this);
		if (address != null) {
			labelCopy.setText(Utilities.buildAddressString(address));
		} else {
			labelCopy.setText(Utilities.getDelocalizedNumberString(pos.getLat()) + ", "
					+ Utilities.getDelocalizedNumberString(pos.getLon()));
		}
	}

	public void handleLocationStringFound(final Coord position, final IAddress address) {
		final TextView labelCopy = label;
		if (active && labelCopy != null && address != null) {
			// Posted to the label, so the text is set on the UI thread whichever thread the result
			// comes on.
			labelCopy.post(new Runnable() {
				public void run() {
					// a later pick may have moved the field meanwhile
					if (active && position.equals(getField().getLocation())) {
						labelCopy.setText(Utilities.buildAddressString(address));
					}
				}
			});
		}
	}
}
