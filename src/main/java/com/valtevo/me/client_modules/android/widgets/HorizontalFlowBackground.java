/*
 * Paints its bounds with a left-to-right linear gradient, shifted by the paint offset and faded by
 * an opacity; the shader is rebuilt only when the bounds width changes.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;

/**
 * A background whose colour flows horizontally from the panel rim colour at the left edge to the
 * background colour at the right edge.
 */
public class HorizontalFlowBackground extends ADrawable {

	private final Paint paint = new Paint();
	/**
	 * Width the current shader was built for; -1 forces a build on the first paint.
	 */
	private int gradientWidth = -1;

	public HorizontalFlowBackground(Context c) {
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode) {
		return paint(c, xOffset, yOffset, quickMode, 1f);
	}

	/**
	 * @param opacity
	 *            0 paints nothing, 1 paints fully opaque.
	 */
	public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode, float opacity) {
		if (gradientWidth != bounds.width()) {
			gradientWidth = bounds.width();
			// The gradient runs from x 0 because the canvas is translated to the bounds before
			// drawing. The end is kept at 1 or more so the two points differ even for a zero
			// width.
			paint.setShader(new LinearGradient(0, 0, Math.max(1, gradientWidth), 0,
			    PluginColors.detailpage_ContentPanelRim, PluginColors.background, Shader.TileMode.CLAMP));
		}
		// Opacity is clamped to 0..1 and scaled to a 0..255 alpha; for example, 0.5 gives 128.
		paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, opacity))));
		c.save();
		c.translate(bounds.left + xOffset, bounds.top + yOffset);
		c.drawRect(0, 0, bounds.width(), bounds.height(), paint);
		c.restore();
		// Never animated, so it never asks to be painted again.
		return false;
	}
}
