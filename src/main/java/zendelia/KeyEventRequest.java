/*
 * Carries an Android KeyEvent and a mode as an item of type 1; every constructor passes 1 to
 * TypedItem.
 */
package zendelia;

import android.view.KeyEvent;

public final class KeyEventRequest extends TypedItem {
	private KeyEvent keyEvent;
	private int mode;

	public KeyEventRequest() {
		super(1);
	}

	public KeyEventRequest(KeyEvent paramKeyEvent, int paramInt) {
		super(1);
		this.keyEvent = paramKeyEvent;
		this.mode = paramInt;
	}

	/**
	 * This form always records mode 2 and keeps neither int argument.
	 */
	public KeyEventRequest(KeyEvent paramKeyEvent, int paramInt1, int paramInt2) {
		super(1);
		this.keyEvent = paramKeyEvent;
		this.mode = 2;
	}

	public final KeyEvent getKeyEvent() {
		return this.keyEvent;
	}

	public final int getMode() {
		return this.mode;
	}
}
