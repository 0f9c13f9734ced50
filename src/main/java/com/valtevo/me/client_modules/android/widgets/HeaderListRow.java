/*
 * Draws a fixed-height list header: a solid grey band with one line of white, anti-aliased,
 * non-scrolling text, inset by the same padding on the left and right. The constructor reads the
 * height and text size from dimension resources, and paint recomputes the text width from the row
 * width each time it runs. After doCleanUp, paint draws nothing.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

public class HeaderListRow extends ADynamicListRow {

	/**
	 * Padding in raw units; the instance field converts it with GuiSettings.getDDP once, when each
	 * row is created.
	 */
	private static int PADDING = 15;
	
	/**
	 * These starting values are overwritten in the constructor by the resource dimensions, so only
	 * those resource values are ever used.
	 */
	private int defaultHeight = 10;
	private int textSize = 10;
	private int padding = GuiSettings.getDDP(PADDING);
	
	private TickerTextView textView;
	private Paint textPaint;
	
	private int backgroundColor = 0xff7b8282;
	
	public HeaderListRow(Context ctx, String headerText) {
		super();
		
		// getHeight returns this value whatever the recompute flag is, so every header row has the
		// same height.
		defaultHeight = (int) ResourceTranslator.getDimension(ctx, "list_header_row_height");
		textSize = (int) ResourceTranslator.getDimension(ctx, "list_header_row_textsize");
		
		textPaint = new Paint();
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		
		textView = new TickerTextView(headerText);
		textView.setMaxLines(1);
		textView.setPaint(textPaint);
		textView.allowTicking(false);
	}
	
	@Override
	public int getHeight(boolean recompute) {
		return defaultHeight;
	}
	
	@Override
	public boolean paint(Canvas viewCanvas, int x, int y, int w, boolean invert,
			boolean althematic) {
		if (textView != null){
			viewCanvas.drawColor(backgroundColor);
			// For example, a width of 320 with a padding of 15 leaves 290 pixels for text, of
			// which 288 are set as visible width.
			int availableTextWith = w - (2 * padding);
			textView.setMaxWidth(availableTextWith);
			textView.setVisibleWidth(availableTextWith - 2);
			// The text starts one padding in from x and is centred vertically within the fixed row
			// height, starting at y.
			textView.paintVerticallyCentered(viewCanvas, textPaint, x + padding, y, defaultHeight, false);
		}
		return false;
	}

	@Override
	protected void doCleanUp() {
		// Dropping both references is what makes the null check in paint skip all drawing
		// afterwards.
		textView = null;
		textPaint = null;
	}
	
	
}
