package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.widgets.IInvalidationListener;
import com.valtevo.me.client_modules.android.widgets.Interpolators;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * Displays events from a channel.
 */
public class ChannelOverlay extends AMultiMarkerOverlay implements View.OnClickListener, IInvalidationListener {

	/**
	 * One shared instance, so repeated posts reuse the same runnable.
	 */
	private Runnable streetViewUpdater = new Runnable() {
		@Override
		public void run() {
			updateStreetViewButton();
		}
	};
	
	/** Displays this service */
	protected IService service;

	/** Used to create map markers */
	protected IMapPushEventFactory factory = new DefaultMarkerFactory();

	/**
	 * @param mapScreen
	 * @param service
	 * @param legend
	 * @param mapView
	 */
	public ChannelOverlay(BasicMapScreen mapScreen, IService service, ABasicMapLegend legend, IMapView mapView) {
		super(mapScreen, legend, mapView);
		this.service = service;
		
		mapScreen.getHeader().showService(service);
	}

	/**
	 * Will use customMapPushEventFactory for multiple markers creation
	 * 
	 * @param mapScreen
	 * @param service
	 * @param legend
	 * @param mapView
	 * @param customMapPushEventFactory
	 *        Will use this factory for multiple markers creation
	 * @param showStreetView
	 *        True if the street view button should be shown
	 */
	public ChannelOverlay(BasicMapScreen mapScreen, IService service, ABasicMapLegend legend, IMapView mapView, IMapPushEventFactory customMapPushEventFactory, boolean showStreetView) {
		this(mapScreen, service, legend, mapView);
		// Safe to swap the factory after this(...) because markers are built lazily on the first
		// getMapMarkers() call. Markers built before the swap keep their origin.
		factory = customMapPushEventFactory;
		setShouldDisplayStreetView(showStreetView);
		
		mapScreen.getHeader().showService(service);
	}

	/**
	 * @return The currently displayed service
	 */
	public IService getService() {
		return service;
	}

	/**
	 * Changes the displayed service
	 * 
	 * @param service
	 */
	public void setServiceSynch(IService service) {
		// A null argument passes equals as false and is stored, which yields an empty marker
		// array.
		if (this.service == null || !this.service.equals(service)) {
			this.service = service;
			invalidateContentSynch();
		}
	}

	/**
	 * @see com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.AMultiMarkerOverlay#buildMapMarkers()
	 */
	@Override
	protected IMapMarker[] buildMapMarkers() {
		MapPushEvent[] nuArray;
		if (service == null) {
			nuArray = new MapPushEvent[0];
		}
		else {
			// The previous markers are kept so that an event already on the map reuses its marker,
			// along with its animation state and paint point.
			IMapMarker oldMarkers[] = mapMarkers;
			// create MapPushEvents out of each PushEvent:
			IPushEvent[] pushEvents = service.getEvents();
			ArrayList<MapPushEvent> nuMapPushEvents = new ArrayList<MapPushEvent>(pushEvents.length);

			// Counts only mappable events. If event 1 of 0..2 has no position, the others get
			// channel indexes 0 and 1.
			int channelIndex = 0;
			int pushEventsLength = pushEvents.length;
			IPushEvent currentEvent;
			MapPushEvent toAdd;

			for (int i = 0; i < pushEventsLength; i++) {
				currentEvent = pushEvents[i];

				// only allow mappable events:
				if (currentEvent.getMapPosition() != null) {
					// reuse the marker of the same event if there was one
					toAdd = findAccordingMarker(currentEvent, oldMarkers);

					// if not found markers to old event -> create it new
					if (toAdd == null) {
						toAdd = factory.buildMapPushEvent(mapScreen.getMapScreen());
						toAdd.setPushEvent(currentEvent);
						// The delay grows with the raw event position, skipped events included.
						// For example, i = 5 gives 200,000,000.
						toAdd.setAppearAnimationDelay(40000000 * i);
					}

					// Reused markers are renumbered too, so channel indexes always follow the
					// current service order.
					toAdd.setChannelIndex(channelIndex);
					channelIndex++;
					nuMapPushEvents.add(toAdd);
				}
			}

			// return position event array:
			nuArray = new MapPushEvent[nuMapPushEvents.size()];
			for (int i = 0; i < nuArray.length; i++) {
				nuArray[i] = nuMapPushEvents.get(i);
			}

			// sort by latitude, northernmost first
			Arrays.sort(nuArray, super.latSorter);

			// update the street view button once the markers are set:
			if (shouldDisplayStreetView) {
				// Deferred through the handler so the button reads the markers after they are
				// assigned.
				handler.postDelayed(streetViewUpdater, 50);
			}
		}
		return nuArray;
	}

	private MapPushEvent findAccordingMarker(IPushEvent currentEvent, IMapMarker[] oldMarkers) {
		MapPushEvent toAdd;
		if (oldMarkers != null) {
			String id = currentEvent.getID();
			for (IMapMarker m : oldMarkers) {
				if (!(m instanceof MapPushEvent)) {
					continue;
				}
				// The first marker whose event has the same ID is taken. Markers of other types
				// are ignored.
				if (((MapPushEvent) m).getPushEvent().getID().equals(id)) {
					toAdd = (MapPushEvent) m;
					return toAdd;
				}
			}
		}
		return null;
	}

	/** Free resources */
	@Override
	public void doCleanUp() {
		super.doCleanUp();
		service = null;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (service != null && legend != null) {
			IMapMarker currentMarker = getCurrentMarker();
			// Assumes every marker of this overlay is a MapPushEvent.
			IPushEvent clickedEvent = currentMarker == null ? null : ((MapPushEvent) currentMarker).getPushEvent();
			// clicked on a marker => cause will be current selection:
			if (clickedEvent != null) {
				Intent detailScreenIntent = new Intent(v.getContext(), DetailScreen.class);
				detailScreenIntent.putExtra("serviceId", service.getID());
				detailScreenIntent.putExtra("startEvent", clickedEvent.getID());
				v.getContext().startActivity(detailScreenIntent);
			}
		}
	}

	/**
	 * Add a help button:
	 */
	@Override
	public void enrichMenu(Activity activity, Menu toEnrich) {
		// get from super - e.g. for route entry
		super.enrichMenu(activity, toEnrich);
		
		if (PluginOptions.SHOW_VALTEVO_HELP) {
			// add help button:
			MenuItem toAdd = toEnrich.add(StringProvider.instance().getString((short)3));
			toAdd.setIcon(android.R.drawable.ic_menu_help);
			toAdd.setOnMenuItemClickListener(new HelpMenuAgent(activity));
		}
	}

	/** The headline of the current event, url encoded */
	@Override
	public String getNavigationTargetName() {
		IMapMarker currentMapEvent = getCurrentMarker();
		if (!(currentMapEvent instanceof MapPushEvent)) {
			return "";
		}

		IPushEvent pushEvent = ((MapPushEvent) currentMapEvent).pushEvent;
		// The empty string stands in for no event or no marker.
		return pushEvent == null ? "" : Util.urlEncode(pushEvent.getHeadline());
	}
	
	public MapPushEvent getEventToIndex(int index) {
		MapPushEvent result;
		IMapMarker markerToIndex = this.getMarkerToIndex(index);
		if( markerToIndex instanceof MapPushEvent ) {
			result = (MapPushEvent) markerToIndex;
		} else {
			result = null;
		}
		
		return result;
	}
	
	
	/*********************************** GUI button agents ********************************************************************/
	
	/** Visit help texts */
	class HelpMenuAgent implements MenuItem.OnMenuItemClickListener {
		
		private final Activity activity;

		public HelpMenuAgent(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// report back:
			PushPluginController.instance().getAnalyticsReporter().reportHelpOpened("ChannelMapScreen");
			
			// open help url:
			Intent showHelpIntent = new Intent(activity.getBaseContext(), ValtevoBrowser.class);
			showHelpIntent.putExtra("url", StringProvider.instance().getURL((byte)4));
			showHelpIntent.putExtra("info", true);
			activity.startActivity(showHelpIntent);
			
			return true;
		}
		
	}
	
	
	/*********************************** Map marker for this overlay ********************************************************************/
	
	/**
	 * Marker for a push event; the size of its color disk can be animated.
	 */
	public static class MapPushEvent extends DefaultMapMarker {

		/** The push event associated with this marker */
		private IPushEvent pushEvent;

		private Coord coord;

		/** Show the index of the event in parent overlay */
		private int channelIndex;

		/** The point this marker was drawn last time on screen */
		public Point lastPaintPoint = new Point();

		/** True if this is on current screen */
		private boolean currentlyPainted = false;

		/** The current size of the colored disk circle */
		private float currentSize = SMALL_MARKER_COLORDISK_SIZE;

		/** If not null this can be asked for a more exact size calculation */
		public Interpolators.Interpolator sizeInterpolator;

		public MapPushEvent(Context c, Interpolators.Interpolator startInterpolator) {
			super(c);
			sizeInterpolator = startInterpolator;
		}

		/**
		 * @return Size of the colordisk (circle)
		 */
		public float getCurrentSize(long nanoTime) {
			if (sizeInterpolator != null) {
				currentSize = sizeInterpolator.getValue(nanoTime);

				// Once the end time has passed, the interpolator is dropped and the last computed
				// size stays fixed.
				if (nanoTime > sizeInterpolator.getEndX()) {
					sizeInterpolator = null;
				}
			}
			return currentSize;
		}

		/** Override to use a local reference instead of instancing */
		@Override
		public void setLastPaintPoint(Point nuPoint) {
			// Copies the coordinates because callers pass the overlay's reused buffer.
			lastPaintPoint.x = nuPoint.x;
			lastPaintPoint.y = nuPoint.y;
		}

		public void setPushEvent(IPushEvent pushEvent) {
			this.pushEvent = pushEvent;

			// A null event leaves the previous coordinate in place.
			if (this.pushEvent != null) {
				this.coord = pushEvent.getMapPosition();
			}
		}

		public IPushEvent getPushEvent() {
			return pushEvent;
		}

		@Override
		public void setChannelIndex(int channelIndex) {
			this.channelIndex = channelIndex;
		}

		@Override
		public int getChannelIndex() {
			return channelIndex;
		}

		/**
		 * Set true if this is on current screen
		 */
		@Override
		public void setCurrentlyPainted(boolean currentlyPainted) {
			this.currentlyPainted = currentlyPainted;
		}

		/**
		 * @see com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.IMapMarker#isCurrentlyPainted()
		 */
		@Override
		public boolean isCurrentlyPainted() {
			return currentlyPainted;
		}

		@Override
		public Coord getCoord() {
			return coord;
		}

		@Override
		public Point getLastPaintPoint() {
			return lastPaintPoint;
		}

	}

	
}
