/*
 * Builds a plain dialog in code: a translated title and message above a row of OK and Cancel
 * buttons. OK records success and dismisses the dialog. Cancel, like any other way of closing,
 * leaves the result false, and dialogResultOk reports the result afterwards.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to calibrate the compass by moving the device in a figure eight. OK tells that
 * the calibration is done, so the header's warning may go.
 */
public class CompassCalibrationDialog extends Dialog {

	private boolean resultOk = false;

	public CompassCalibrationDialog(Activity owner) {
		super(owner);
		setTitle(ResourceTranslator.getString(owner, "compass_calibration_title"));
		LinearLayout content = new LinearLayout(owner);
		content.setOrientation(LinearLayout.VERTICAL);
		// Ten density-independent pixels, for example 20 px at density 2.
		int padding = GuiSettings.getDDP(10);
		content.setPadding(padding, padding, padding, padding);
		TextView message = new TextView(owner);
		message.setText(ResourceTranslator.getString(owner, "compass_calibration_message"));
		content.addView(message);
		LinearLayout buttons = new LinearLayout(owner);
		Button ok = new Button(owner);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultOk = true;
				// Uses dismiss rather than cancel, so no cancel listener runs for a confirmed
				// calibration.
				dismiss();
			}
		});
		Button cancel = new Button(owner);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// A zero width with weight 1 on each button makes the two buttons share the row equally.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		setContentView(content);
	}

	/**
	 * @return true if the user closed the dialog with OK.
	 */
	public boolean dialogResultOk() {
		// The flag is never reset, so a dialog shown again after OK still returns true.
		return resultOk;
	}
}
