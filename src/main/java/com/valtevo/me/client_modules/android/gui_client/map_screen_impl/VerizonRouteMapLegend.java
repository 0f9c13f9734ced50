/*
 * Shows the legend for a routing result, with three states: waiting (loading icon, progress bar
 * and message), no route found (failure icon and message), and showing the route, where the
 * inherited list draws one VerizonRouteLegendFrame per maneuver. The public progress and result
 * methods may be called from any thread; they post a StateSetter so that the state field changes
 * on the UI thread, and they also request a redraw. resetRow supplies each row with its maneuver
 * and with running totals of distance and time, taken from the overlay's maneuvers.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ILegendFrame;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.LoadingIcon;
import com.alvatec.map.data.Maneuver;
import com.alvatec.map.data.ManeuverList;

public class VerizonRouteMapLegend extends ABasicMapLegend {
	
	/**
	 * The route was successfully retrieved and is ready to be listed and used for navigation
	 */
	private static final byte SHOWING_ROUTE  = 2;

	private static final byte NO_ROUTE_FOUND = 3;
	
	/**
	 * Route not yet ready 
	 */
	private static final byte WAITING_FOR_ROUTE = 1;

	/**
	 * Route request timed out
	 */
	public static final byte FAIL_TIME_OUT = 10;

	/**
	 * Route request failed, no explanation given
	 */
	public static final byte FAIL_ERROR = 11;

	/**
	 * Canceled by user
	 */
	public static final byte FAIL_CANCELLED = 12;

	/**
	 * Only WAITING_FOR_ROUTE, NO_ROUTE_FOUND and SHOWING_ROUTE are ever assigned.
	 */
	private byte state = WAITING_FOR_ROUTE; // default is waiting
	private int progress = 0;

	private Paint textPaint = new Paint();
	private Rect txtRect = new Rect();
	private Rect statusRect = new Rect();

	private LoadingIcon loadingIcon;

	private Bitmap routeLoadingFailed;
	private Drawable progressDrawable;
	
	/**
	 * Creates the legend, initially waiting for a route.
	 * @param ctx
	 */
	public VerizonRouteMapLegend(Context ctx){
		super(ctx);
		carousel = false;
		setBackgroundColor(PluginColors.background);
		textPaint.setColor(PluginColors.listscreen_Headline);
		textPaint.setTextSize(ResourceTranslator.getDimension(ctx,"map_routing_text_size"));
		textPaint.setAntiAlias(true);
		loadingIcon = new LoadingIcon(ctx);
		loadingIcon.setActive(true);

		routeLoadingFailed =((BitmapDrawable)ctx.getResources().getDrawable(android.R.drawable.ic_delete)).getBitmap();
		// The height of 80 is provisional, because the first onDraw stretches the status area to
		// the view height.
		statusRect.set(0, 0, (int)ResourceTranslator.getDimension(ctx,"map_routing_status_width"), 80);
		
		progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
			PluginColors.browser_progressStart, PluginColors.browser_progressEnd });

	}

	@Override
	public void cleanUp() {
		if (loadingIcon != null) {
			loadingIcon.cleanUp();
		}
		loadingIcon = null;
		routeLoadingFailed = null;
		progressDrawable = null;
		super.cleanUp();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Lays out the status area and text area on the first draw, once the view size is known.
		// The status area is at the left and the text fills the rest of the width.
		if (txtRect.right < 1) {
			statusRect.bottom = getHeight();
			txtRect.set(statusRect.right, 0, getWidth(), getHeight());
		}
		if (state == WAITING_FOR_ROUTE) {
			drawWaitingForRoute(canvas);
			// Invalidating the status area on every waiting draw keeps the loading icon animating
			// until the state changes.
			postInvalidate(statusRect.left, statusRect.top, statusRect.right, statusRect.bottom);
		} else if (state == NO_ROUTE_FOUND) {
			drawNoRouteFound(canvas);
		}else {
			super.onDraw(canvas);
		}
	}

	private void drawNoRouteFound(Canvas canvas) {
		Utilities.paintCentralized(canvas, routeLoadingFailed, statusRect, null);
		Utilities.paintCentralFitting("* Sorry, no route found *", canvas, textPaint, txtRect);
	
	}

	private void drawWaitingForRoute(Canvas canvas) {
		loadingIcon.paintYourself(canvas, statusRect);
		Utilities.paintCentralFitting("* Waiting for Route *", canvas, textPaint,
				txtRect);
		// The progress bar is drawn along the top edge, scaled to the width; for example 50
		// percent of a 480 px view gives 240 px.
		int progWidth = (int) (getWidth() * (progress / 100f));
		progressDrawable.setBounds(0, 0, progWidth, PluginLayout.SCROLLBAR_WIDTH);
		progressDrawable.draw(canvas);
	}

	@Override
	protected ILegendFrame createFrame(Context ctx) {
		return new VerizonRouteLegendFrame(this, ctx);
	}

	@Override
	protected void resetRow(ILegendFrame row, int index) {
		Maneuver[] maneuvers = ((VerizonRoutingOverlay) overlay)
				.getManeuvers();
		double nowDistance = 0;
		double nowTime = 0;
		// Sums maneuvers 0 through index, so each row shows totals up to and including its own
		// maneuver; distances 100, 250 and 400 give 350 for index 1.
		int limit = Math.min(maneuvers.length, index + 1);
		for (int i = 0; i < limit; i++) {
			nowDistance += maneuvers[i].getDistance();
			nowTime += maneuvers[i].getTime();
		}

		if ((maneuvers != null) && (index < maneuvers.length)) {
			((VerizonRouteLegendFrame)row).setManeuver(
					maneuvers[index], nowDistance, nowTime);
		}
	}

	/**
	 * change our state, query/update only on ui thread
	 * 
	 * @param nuState
	 */
	protected void changeState(byte nuState) {
		// A redraw is requested only when the state actually changes.
		if (state != nuState) {
			state = nuState;
			postInvalidate();
		}
	}

	/**
	 * Signals routing progress
	 * 
	 * @param percentage
	 */
	public void setProgress(int percentage) {
		progress = percentage;
		// Every progress report sets the state back to waiting, even after a result has arrived.
		post(new StateSetter(WAITING_FOR_ROUTE));
		postInvalidate();
	}

	public void routingFailed(byte reason) {
		post(new StateSetter(NO_ROUTE_FOUND));
		postInvalidate();
	}

	public void routeFound(ManeuverList nuMans) {
		post(new StateSetter(SHOWING_ROUTE));
		postInvalidate();
	}

	/**
	 * Simple helper class to switch state in onUi thread
	 * 
	 */
	private class StateSetter implements Runnable {

		private final byte nuState;

		public StateSetter(byte state) {
			this.nuState = state;
		}

		@Override
		public void run() {
			changeState(nuState);
		}

	}
}
