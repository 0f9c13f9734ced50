/*
 * Global, mutable layout settings plus two replaceable factories: backgroundFactory produces the
 * drawable behind lists and pages, and pageHeaderFactory produces the header drawable for a named
 * page. Assigning a new factory object changes what later callers get. The defaults read
 * PluginColors and the display metrics at call time.
 */
package com.valtevo.me.client_modules.android.plugin.options;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.FlipHeader;
import com.valtevo.me.client_modules.android.widgets.IDrawable;

/**
 * Sizes (in pixels) and the backgrounds and page headers of the plugin's screens.
 */
public class PluginLayout {

	public static int SHADOW_WIDTH_LIGHT = 6;
	public static int SHADOW_WIDTH_DEEP = 12;
	public static int SCROLLBAR_WIDTH = 4;
	public static int FADE_EDGE_WIDTH = 16;
	public static int MAP_LEGEND_HEIGHT = 48;
	/** Width of the strip at a list's right edge that shows the direction of an event. */
	public static int LIST_DIRECTION_VISUALIZER = 12;

	/** true: dialogs in the platform's look; false: in the plugin's colours. */
	public static boolean GENERIC_DIALOGS = false;
	public static boolean SETTINGS_GPSROW_USE_DRAWABLE_BACK = false;
	public static String SETTINGS_GPSROW_BACK_DRAWABLE_NAME = null;

	public interface IBackgroundFactory {
		public IDrawable createDrawable(Context context);
	}

	public interface IPageHeaderFactory {
		public FlipHeader.AHeaderDrawable createHeader(Context context, String pageName);
	}

	/** Backgrounds of lists and pages: the plugin's background colour. */
	public static IBackgroundFactory backgroundFactory = new IBackgroundFactory() {
		public IDrawable createDrawable(Context context) {
			return new ColorDrawable(PluginColors.background);
		}
	};

	/** Page headers: the page's name, the more opaque the more the page is selected. */
	public static IPageHeaderFactory pageHeaderFactory = new IPageHeaderFactory() {
		public FlipHeader.AHeaderDrawable createHeader(Context context, final String pageName) {
			// One Paint per header, reused on every paint call; its colour is reset each time.
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			// The text is 16 scaled pixels, so with a scaledDensity of 2.0 the size is 32 px.
			paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
			return new FlipHeader.AHeaderDrawable() {
				@Override
				public boolean paint(Canvas c, int xOffset, int yOffset, float selectionPercentage) {
					// The selection is clamped to 0..1 and mapped to an alpha of 96..255: 0 gives
					// 96, 0.5 gives 175 (int of 175.5), and 1 gives 255.
					int alpha = (int) (96 + 159 * Math.max(0f, Math.min(1f, selectionPercentage)));
					// The alpha is shifted into the top byte over white RGB; since alpha is at
					// most 255 it never overflows into the sign in a harmful way.
					paint.setColor((alpha << 24) | 0x00FFFFFF);
					// ascent is negative, so subtracting half of descent plus ascent moves the
					// baseline down until the glyphs are centred on the bounds' centre line.
					float baseline = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
					c.drawText(pageName, xOffset + bounds.centerX(), yOffset + baseline, paint);
					return false;
				}
			};
		}
	};
}
