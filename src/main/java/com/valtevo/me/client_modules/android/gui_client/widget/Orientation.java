/*
 * Two widget shapes whose lower-case names are used both in layout names and as stored text.
 * fromString reverses toString and returns null for unknown text or null.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

/**
 * The shape of a widget: horizontal (4x1) or vertical. The names are part of the layout names
 * (aq_widget_horz_off...) and are stored with the widget's config.
 */
public enum Orientation {
	HORZ, VERT;

	@Override
	public String toString() {
		// For example, HORZ gives "horz", so buildUpdate loads aq_widget_horz.
		return name().toLowerCase();
	}

	/** @return the orientation stored as the given text; null if it is none. */
	public static Orientation fromString(String stored) {
		for (Orientation o : values()) {
			if (o.toString().equals(stored)) {
				return o;
			}
		}
		return null;
	}
}
