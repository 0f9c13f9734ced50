/*
 * Draws one event entry of the map legend between the arrow rims. It shows a filled disk in the
 * colour the legend gives the frame's index, then the event's headline cut to the remaining width,
 * and below that the distance from the latest known position to the event. EventMapLegend sets the
 * event through setEvent when it assigns the frame an index, and with no event the box stays
 * empty.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

/**
 * A legend frame of one event: its marker's colour, its headline and its distance.
 */
public class EventLegendFrame extends AMapLegendFrame {

	/**
	 * Both sizes are multiplied by GuiSettings.SIZE_MULTIPLICATOR.
	 */
	private static final float DISK_RADIUS = 7 * GuiSettings.SIZE_MULTIPLICATOR;
	private static final int PADDING = (int) (6 * GuiSettings.SIZE_MULTIPLICATOR);

	private final Paint headlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint diskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private IPushEvent event;

	public EventLegendFrame(ABasicMapLegend frameContainer, Context ctx) {
		super(frameContainer, ctx);
		headlinePaint.setTextSize(ResourceTranslator.getDimension(ctx, "result_list_headline_text_size"));
		headlinePaint.setColor(PluginColors.listscreen_Headline);
		headlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		distancePaint.setTextSize(ResourceTranslator.getDimension(ctx, "result_list_distance_text_size"));
		distancePaint.setColor(PluginColors.listscreen_Distance);
	}

	public void setEvent(IPushEvent event) {
		this.event = event;
	}

	@Override
	protected void drawContent(Canvas c, int left, int top, int right, int bottom, boolean moving) {
		// The event is read once into a local, so a cleanUp in between cannot null it between the
		// check and its uses.
		IPushEvent e = event;
		if (e == null)
			return;
		diskPaint.setColor(frameContainer.getColorToIndex(getIndex()));
		c.drawCircle(left + DISK_RADIUS, (top + bottom) / 2f, DISK_RADIUS, diskPaint);
		int textLeft = (int) (left + 2 * DISK_RADIUS + PADDING);
		// The headline's baseline sits half a padding above the vertical middle. The distance
		// baseline goes a padding lower, plus the distance text's ascent, which Paint reports as
		// negative, so the second line starts below the first.
		float headlineY = (top + bottom) / 2f - PADDING / 2f;
		String headline = e.getHeadline() == null ? "" : e.getHeadline();
		// breakText counts how many characters fit in the width right of the text start, and only
		// those are drawn; a null headline draws as empty.
		int fits = headlinePaint.breakText(headline, true, right - textLeft, null);
		c.drawText(headline, 0, fits, textLeft, headlineY, headlinePaint);
		Coord here = PushPluginController.instance().getLatestPosition();
		// The distance line is left out when no position is known or the event has none.
		if (here != null && e.getMapPosition() != null) {
			float meters = (float) WGS84.getInstance().getDistanceFast(here, e.getMapPosition());
			c.drawText(Utilities.metersToString(meters, !DefaultOptions.USE_METRIC_SYSTEM), textLeft,
					headlineY + PADDING - distancePaint.ascent(), distancePaint);
		}
	}

	public void cleanUp() {
		event = null;
	}
}
