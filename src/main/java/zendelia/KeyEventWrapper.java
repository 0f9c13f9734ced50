/*
 * Wraps an Android KeyEvent together with a caller-supplied event type, so it can be passed around
 * as a TypedItem built with type code 4.
 */
package zendelia;

import android.view.KeyEvent;

/**
 *
 * Event adapter wrapper for keys
 *
 */
final public class KeyEventWrapper extends TypedItem {

	private int eventType;
	
	private KeyEvent keyEvent;
	
	public KeyEventWrapper(KeyEvent evt, int eventType) {
		
		super(4);

		keyEvent = evt;
		this.eventType = eventType;
	}

	public final KeyEvent getKeyEvent() {
		return keyEvent;
	}

	public final int getEventType() {
		return eventType;
	}

}
