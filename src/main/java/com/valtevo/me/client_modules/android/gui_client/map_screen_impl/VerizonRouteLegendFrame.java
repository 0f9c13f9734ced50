/*
 * Draws one row of a route legend: a maneuver icon on a rounded radial gradient, the maneuver
 * text, and the cumulative distance and time up to that maneuver. setManeuver fills the row's
 * data, and drawContent draws nothing until it has been called. On the first draw, rebuildLayout
 * computes every rectangle relative to the row's origin from the size it is given, and each later
 * draw shifts them by the row's left and top. The paints and the icon background are static and
 * shared by every row.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.AMapLegendFrame;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.TickerTextView;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.trax.client.android.LBSManager;
import com.alvatec.map.android.MapUtils;
import com.alvatec.map.data.Maneuver;

public class VerizonRouteLegendFrame extends AMapLegendFrame {
	/**
	 * Pixel sizes scaled by GuiSettings.SIZE_MULTIPLICATOR, computed per instance.
	 */
	private final int ICON_TEXT_PADDING = (int) (6 * GuiSettings.SIZE_MULTIPLICATOR);
	private final int TOP_BOTTOM_PADDING = (int) (2 * GuiSettings.SIZE_MULTIPLICATOR);
	private final int MANEUVER_ICONC_WIDTH = (int) (75 * GuiSettings.SIZE_MULTIPLICATOR);

	private Rect iconRect;
	private Rect commandRect;

	private static Paint commandPaint;
	private TickerTextView command;

	private Bitmap routingBitmap;

	private static Paint distancePaint;

	private Rect distanceRect;
	private Rect timeRect;

	private Maneuver maneuver;

	private String aggrDist;
	private String aggrTime;

	private static GradientDrawable iconBack;

	public VerizonRouteLegendFrame(ABasicMapLegend frameContainer, Context ctx) {
		super(frameContainer, ctx);
		command = new TickerTextView("");
		command.allowTicking(false);
		command.setMaxLines(2);
		// One null check covers all three static fields, because the first constructor creates
		// them together and later rows reuse them.
		if (commandPaint == null) {
			commandPaint = new Paint();
			commandPaint.setAntiAlias(true);
			commandPaint.setTextSize(ResourceTranslator.getDimension(ctx,"map_routing_text_size"));
			commandPaint.setColor(PluginColors.listscreen_Headline);

			distancePaint = new Paint();
			distancePaint.setAntiAlias(true);
			distancePaint.setTextSize(ctx.getResources().getDimension(ResourceTranslator.getDimensionsId("result_list_distance_text_size")));
			distancePaint.setColor(PluginColors.listscreen_Distance);
		    distancePaint.setTextAlign(Paint.Align.RIGHT);

		    int centerColor = Utilities.invertColor(PluginColors.background);
			// ANDing with 0x33FFFFFF keeps the background's RGB and reduces an opaque alpha of
			// 0xFF to 0x33, so the gradient fades from the inverted colour to a faint background.
			int fadeOutColor = PluginColors.background & 0x33FFFFFF;
			int[] iconBackground = { centerColor, fadeOutColor };

			iconBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					iconBackground);
			iconBack.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			iconBack.setShape(GradientDrawable.RECTANGLE);
			iconBack.setColor(centerColor);
			iconBack.setCornerRadius(3 * GuiSettings.SIZE_MULTIPLICATOR);
		}

	}

	@Override
	protected void drawContent(Canvas canvas, int l, int t, int r, int b,
			boolean isSelected) {
		if (maneuver == null) {
			return;
		}

		// The layout is built once, from the first bounds this row is drawn with.
		if (commandRect == null) {
			rebuildLayout(r - l, b - t);
		}

		// Converts the stored relative rectangles to canvas coordinates in the inherited tmpRect,
		// which is reused for each element.
		tmpRect.set(iconRect.left + l, iconRect.top + t, iconRect.right + l,
				iconRect.bottom + t);
		iconBack.setBounds(tmpRect);
		iconBack.draw(canvas);
		Utilities.paintCentralized(canvas, routingBitmap, tmpRect, null);
		command.paint(canvas, commandPaint, commandRect.left + l, commandRect.top
				+ t, false);
		if (maneuver != null) {
			tmpRect.set(distanceRect.left + l, distanceRect.top + t, distanceRect.right
					+ l, distanceRect.bottom + t);
			// Text is right-aligned at the rectangle's right edge, and subtracting the descent
			// keeps descenders inside the rectangle.
			canvas.drawText(aggrDist, tmpRect.right, tmpRect.bottom
					- distancePaint.descent(), distancePaint);
			tmpRect.set(timeRect.left + l, timeRect.top + t, timeRect.right + l,
					timeRect.bottom + t);
			canvas.drawText(aggrTime, tmpRect.right, tmpRect.bottom
					- distancePaint.descent(), distancePaint);
		}

	}


	/**
	 * Formats a time as a short human readable string, showing the seconds
	 * in a coarser raster for longer times.
	 * 
	 * @param doubleTime
	 *            the time in seconds
	 * @return the time as human readable String
	 */
	private String roundTime(double doubleTime) {
		// Fractions are dropped, and below 60 seconds only "<1 min" is shown. Seconds are rounded
		// down to 30 s steps above 20 minutes and to 10 s steps above 5 minutes; for example 1525
		// s gives "25:00", 400 s gives "6:40" and 185 s gives "3:05".
		int time = (int) doubleTime;
		String s;
		if (time < 60) {
			// everything less than 60 seconds
			s = "<1 min";
		} else {
			int hours = time / 3600;
			int minutes = (time % 3600) / 60;
			int seconds = time % 60;
			if (hours > 0) {
				s = hours + ":" + minutes;
			} else if (minutes > 20) {
				// more than 20 minutes, show seconds with 30 seconds raster
				String secondsString = ""+((seconds/30)*30);
				if (secondsString.length() < 2) {
					// A single digit here can only be "0", so appending a zero gives "00".
					secondsString += "0";
				}
				s = minutes + ":" + secondsString;
			} else if (minutes > 5) {
				String secondsString = ""+((seconds/10)*10);
				if (secondsString.length() < 2) {
					secondsString += "0";
				}
				s = minutes + ":" + secondsString;
			} else {
				String secondsString = ""+seconds;
				if (secondsString.length() < 2) {
					secondsString = "0" + secondsString;
				}
				s = "" + ((minutes > 0) ? "" + minutes : "") + ":" + secondsString;
			}
			
		}
		return s;
	}

	private void rebuildLayout(int width, int height) {

		
		// The icon is inset by one padding and spans the full height. The text line sits to its
		// right, one font spacing high, and the bottom line is split into time on the left and
		// distance on the right. With width 480 and a multiplier of 1: icon 6–81, text from 87,
		// time 87–280 and distance 286–480.
		iconRect = new Rect(ICON_TEXT_PADDING, 0,
				ICON_TEXT_PADDING + MANEUVER_ICONC_WIDTH, height);
		iconBack.setSize(iconRect.width(), iconRect.height());

		commandRect = new Rect(iconRect.right + ICON_TEXT_PADDING,
				TOP_BOTTOM_PADDING, width, (int) (TOP_BOTTOM_PADDING + commandPaint
						.getFontSpacing()));

		command.setMaxWidth(commandRect.width());
		command.setVisibleWidth(commandRect.width());
		
		int right = commandRect.left
				+ (width - commandRect.left - ICON_TEXT_PADDING) / 2;
		timeRect = new Rect(commandRect.left, (int) (height - TOP_BOTTOM_PADDING - distancePaint
				.getFontSpacing()), right, height - TOP_BOTTOM_PADDING);
		distanceRect = new Rect(ICON_TEXT_PADDING + right, timeRect.top, width,
				timeRect.bottom);

	}

	public void setManeuver(Maneuver _maneuver, double aggregatedDistance,
			double aggregatedTime) {
		maneuver = _maneuver;
		// Distance and the maneuver text use imperial units unless
		// DefaultOptions.USE_METRIC_SYSTEM is set.
		aggrDist = com.valtevo.me.client_modules.shared.gui.Utilities.metersToString((float)aggregatedDistance,!DefaultOptions.USE_METRIC_SYSTEM);
		aggrTime = roundTime(aggregatedTime);
		command.setText(maneuver.getDescription(!DefaultOptions.USE_METRIC_SYSTEM));

		routingBitmap = MapUtils.getRoutingIconImage(
				LBSManager.getNBIContext(),maneuver.getRoutingIcon());
	}

	@Override
	public void cleanUp() {
		// The shared static paints and gradient are not released, because the other rows still use
		// them.
		command = null;
		routingBitmap = null;
	}

}
