/*
 * Renders wrapped, non-scrolling text inside a frame block, with hooks for subclasses to draw
 * above and below the text and to reserve extra height there. A text change only marks the block
 * dirty. The next getContentHeight or paintContent call then runs recomputeContent, which rebuilds
 * the layout and cached height from the current content width. Text size comes from a dimension
 * resource and colour from PluginColors, both on one Paint shared with the text view.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;

public class TextFrameRenderBlock extends AFrameRenderBlock {

	private String textToPaint;
	private TickerTextView textView;
	private Paint textPaint;
	
	/**
	 * Valid only while the block is not dirty. It includes the extra top and bottom heights from
	 * the overridable getters.
	 */
	private int heightCache = 0;
	
	private boolean centerText = false;
	
	/**
	 * Unlike setText, the constructor stores the text as given, so textToPaint can be null until
	 * setText is called.
	 */
	public TextFrameRenderBlock(Context ctx, String text){
		this.textPaint = new Paint();
		textPaint.setTextSize(ctx.getResources().getDimension(ResourceTranslator.getDimensionsId("shopdetail_description_textsize")));
		textPaint.setColor(PluginColors.shopdetails_Content);
		textPaint.setAntiAlias(true);
		textToPaint = text;
		textView = new TickerTextView(text);
		textView.setPaint(textPaint);
	}
	
	public void setText(String nuText){
		// Null is stored as "". Any text that differs from the current one marks the block dirty,
		// so the layout and height are rebuilt.
		if (!(nuText != null ? nuText : "").equals(textToPaint)){
			setDirty(true);
		}
		textToPaint = nuText != null ? nuText : "";
	}
	
	/**
	 * Centring is applied at paint time only, so it needs no dirty mark.
	 */
	public void setTextCentered(boolean center){
		this.centerText = center;
	}
	
	/**
	 * A colour change does not affect line breaks or height, so the block is not marked dirty.
	 */
	public void setTextColor(int textColor) {
		textPaint.setColor(textColor);
		textView.setPaint(textPaint);
	}
	
	@Override
	public int getContentHeight() {
		if (isDirty()){
			recomputeContent(); //-> gets me a new height
		}
		return heightCache;
	}

	/**
	 * paint above text need to be overwritten to call custom functionality.
	 * same goes for paint below
	 */
	@Override
	protected boolean paintContent(Canvas viewCanvas, int leftOffset, int topOffset, int maxWidth, boolean requireRecompute) {
		if (isDirty()){
			recomputeContent(); //-> gets me a new height
		}
		paintAboveText(viewCanvas, leftOffset, topOffset);
		// The text starts below the reserved top area and is drawn 2 pixels higher than that.
		textView.paint(viewCanvas, textPaint, leftOffset, topOffset + getAdditionalTopContentHeight() - 2, centerText);
		
		// The bottom hook starts where the reserved bottom area begins, directly under the text
		// lines. The height is already fresh here because recomputeContent ran above when the
		// block was dirty.
		paintBelowText(viewCanvas, leftOffset, topOffset + getContentHeight() - getAdditionalBottomContentHeight());
		
		return false;
	}
	
	protected void paintAboveText(Canvas viewCanvas, int leftOffset, int topOffset){;}
	protected void paintBelowText(Canvas viewCanvas, int leftOffset, int topOffset){;}
	
	/**
	 * Must run before the height is used, since it lays out the text at the current content width
	 * and then clears the dirty flag.
	 */
	protected void recomputeContent(){
		int width = getContentMaxWidth();
		textView.setMaxWidth(width);
		textView.setVisibleWidth(width - 5);
		textView.allowTicking(false);
		textView.setText(textToPaint);
		// Empty or null text gets a height of 1 rather than 0.
		if (textToPaint == null || textToPaint.equals("")){
			heightCache = 1;
		}
		else {
			int lineCount = (int) textView.computeRealLineCount();
			// For example, 3 lines with a font spacing of 18.5 give 55.5, which is truncated to
			// 55.
			heightCache = (int) (lineCount * textPaint.getFontSpacing());
		}
		heightCache += getAdditionalTopContentHeight();
		heightCache += getAdditionalBottomContentHeight();
		setDirty(false);	}
	
	/**
	 * Subclasses override these two getters to reserve space that their paintAboveText and
	 * paintBelowText draw into.
	 */
	protected int getAdditionalBottomContentHeight(){return 0;}
	protected int getAdditionalTopContentHeight(){return 0;}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		// After this call, paintContent and recomputeContent would dereference the null text view,
		// so the block must not be painted again.
		textView = null;
	}
}
