/*
 * Refreshes one picture row of an input form from the picture held in PostSession when that
 * picture changes. It passes the compressed bytes to the field stored as the row's tag, shows the
 * bitmap and hides the text prompt when a picture is set, and picks the valid or invalid state
 * icon from the field's completeness.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldPictureBox;

class PictureRowRefresher implements IOnUpdateListener {

	private final LinearLayout row;

	public PictureRowRefresher(LinearLayout row) {
		this.row = row;
	}

	public void dataUpdated() {
		// Read once so that the image, the two visibilities and the icon all use the same state.
		boolean picSet = PostSession.getPictureBmp() != null;
		
		// The row's tag must be an IInputFieldPictureBox, or the cast fails.
		IInputFieldPictureBox inputField = (IInputFieldPictureBox) row.getTag();
		// Null bytes are passed too, and they are set before isComplete() is read for the icon
		// below.
		inputField.setPicturyBytes(PostSession.getPicBytes());
		
		if(picSet) {
			ImageView imageView = (ImageView) row.findViewById(ResourceTranslator.getWidgetId("image"));
			imageView.setImageBitmap(PostSession.getPictureBmp());
		}

		// set visibilities
		row.findViewById(ResourceTranslator.getWidgetId("image_area")).setVisibility(picSet ? View.VISIBLE : View.GONE);
		row.findViewById(ResourceTranslator.getWidgetId("txt")).setVisibility(picSet ? View.GONE : View.VISIBLE);
		
		// set check icon
		((ImageView) row.findViewById(ResourceTranslator.getWidgetId("state_icon"))).setImageResource(inputField.isComplete() ? ResourceTranslator.getDrawableId("aq_valid") : ResourceTranslator.getDrawableId("aq_invalid"));

		row.invalidate();
	}

}
