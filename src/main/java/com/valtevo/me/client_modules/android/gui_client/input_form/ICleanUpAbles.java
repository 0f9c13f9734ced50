/*
 * Lets the form dialog release all its helpers in one pass when it stops.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

/**
 * A helper of the form dialog that must unhook itself when the dialog stops.
 */
public interface ICleanUpAbles {

	void cleanUp();
}
