package com.valtevo.me.client_modules.android.gui_client.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Background service started by the widget provider on every widget lifecycle event. It keeps the
 * core service running and the widget views current, and stops itself when no widget is left.
 */
public class WidgetControlService extends Service implements IPositionUpdateListener {

	private static final String RESTART_EXTRA = "restart";

	private static final boolean DEBUG = false;

	/**
	 * Set in onStart and cleared when the widgets are turned off and in onDestroy. It is null
	 * whenever no service instance is running.
	 */
	private static WidgetControlService activeInstance = null;

	/** Set once a scan of this process found a widget on the home screen. */
	private static boolean widgetsPlaced = false;

	private WidgetRollator rollator;

	private Handler handler;

	// widget listener is kept in a hashtable
	private Hashtable<Integer, WidgetListener> widgetListeners = new Hashtable<Integer, WidgetListener>();
	
	// widget IDs waiting for an update
	private HashSet<Integer> widgetsToUpdate = new HashSet<Integer>(3);
	// set to true while an updater thread is scheduled
	private boolean updaterScheduled = false;

	// drains widgetsToUpdate and rebuilds the views of each pending widget
	private Runnable updater = new Runnable() {
		public void run() {
			// Cleared first, so an updateWidget call made while this run is busy starts a new
			// updater instead of being lost.
			updaterScheduled = false;
			// With the screen off nothing is drained. The ids stay queued for the next updater
			// run.
			if (ScreenOnOffReceiver.isScreenOn()) {
			    
	            while (true) {
	                // Widget ids are non-negative, so -1 marks an empty set. One arbitrary id is
	                // taken, and it stays in the set until its view has been pushed.
	                int currentID = -1;
	                synchronized (widgetsToUpdate) {
	                    for (Integer id : widgetsToUpdate) {
                        	currentID = id;
	                        break;
	                    }
	                }
	                if (currentID < 0) {
	                    // no more widgetID left
	                    break;
	                }
	                // Register this widget as a listener for the subscribed
	                // service, if it has not been already registered.
	                WidgetConfig conf = WidgetPersistentData
	                        .getWidgetConfig( WidgetControlService.this, currentID );
	                // A widget without a stored config still gets a view built, but no event
	                // listener.
	                if (conf != null) {
	                    addListenerForWidget( currentID, conf.getServiceID() );
	                }

	                // build a remote views using the standard method
	                AppWidgetManager widgetManager = AppWidgetManager
	                        .getInstance( WidgetControlService.this );
	                RemoteViews updatedView = WidgetViewFactory
	                        .buildUpdate( WidgetControlService.this,
	                                currentID );

	                // Directly update the widget data in the Appwidget Manager, unless the widgets
	                // were turned off meanwhile
	                if (updatedView != null && activeInstance == WidgetControlService.this) {
	                    widgetManager.updateAppWidget( currentID,
	                        updatedView );
	                }

	                synchronized (widgetsToUpdate) {
	                    widgetsToUpdate.remove( currentID );
	                }
	            }
			} else {
				Log.d( AndroidSettings.LOG_TAG,
						"[WidgetControlService] updater aborted, screen is off." );
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Intentionally not implemented.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// init must run before getInstance.
		WidgetRollator.init( this );
		this.rollator = WidgetRollator.getInstance();
		handler = new Handler();
	}

	/**
	 * Handles the service start and updates all widgets.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		activeInstance = this;
	    
	    ResourceTranslator.initExplicitly(this);
	    
	    // show the please wait view while restarting
	    if(intent != null && intent.hasExtra( RESTART_EXTRA )){
    		ComponentName valtevoWidget = new ComponentName(this, ValtevoAppWidgetProvider.class);
    		AppWidgetManager widgetManager = AppWidgetManager.getInstance( this );
    		widgetManager.updateAppWidget( widgetManager.getAppWidgetIds( valtevoWidget ), WidgetViewFactory.buildPleaseWaitView(this) );
	    }
	    
	    
	    // Starting the core service and rescanning can take long, so both run off the main thread
	    // that calls onStart.
	    new Thread(new Runnable(){
	        public void run() {
                ValtevoService.startService(WidgetControlService.this, new WidgetServiceConfig( "widget" ));
                runUpdate();
	        }
	    }).start();
	    
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		activeInstance = null;
		// Unregistered first, so no position update starts a new rescan while the rest is being
		// torn down.
		PushPluginController.instance().removePositionUpdateListener( this );
		rollator.quit( this );
		removeAllListeners();
		super.onDestroy();
	}

	@Override
	public void handlePositionUpdate(Coord nuPosition) {
		// Every position update spawns a thread. runUpdate is synchronized, so these rescans run
		// one after another.
		new Thread( new Runnable(){
			public void run() {
				runUpdate();					
			}
		}).start();
	}

	public void updateWidget( int widgetID ) {
		synchronized (widgetsToUpdate) {
			widgetsToUpdate.add( widgetID );
		}
		// At most one updater thread is started while the flag is set. Ids added meanwhile are
		// picked up by the running loop.
		if (!updaterScheduled) {
			updaterScheduled = true;
			new Thread( updater ).start();
		}
	}

	/**
	 * Synchronized on the service, which serializes rescans triggered by onStart and by position
	 * updates.
	 */
	protected synchronized void runUpdate() {
		rollator.restartIfNecessary( this );
		
		updateAllWidgets();
		
		// check, if there are any widgets left
		AppWidgetManager widgetManager = AppWidgetManager.getInstance( this );
		int[] appWidgetIDs = widgetManager.getAppWidgetIds( new ComponentName( this, ValtevoAppWidgetProvider.class ) );

		// No widget is placed any more, so the core service, the listeners and this service are
		// stopped. The process exits only if it had widgets, the core service agreed to stop and
		// the setting allows it: every process start runs this service, and one with no widget
		// placed is the app's own start.
		widgetsPlaced |= appWidgetIDs.length > 0;
		if (appWidgetIDs.length <= 0) {
		    // no more widgets exist, turn off Valtevo!
		    Log.i( AndroidSettings.LOG_TAG, "[WidgetControlService] no widgets left. Stopping." );
		    // stop the Valtevo Android service
		    boolean couldShutdown = ValtevoService.stopService( false, "widget" );
		    removeAllListeners();
		    stopSelf();
		    if ( couldShutdown && widgetsPlaced && AndroidSettings.SYSTEM_EXIT_ON_SERVICE_END) {
	            System.exit( -66 ); // no more widgets? Just shut it down.
		    }
		}

	}

	/**
	 * Turns all widgets off and shuts down the Valtevo service and this service.
	 */
	public void handleTurnOff(){
		// no view of an update still under way replaces the off views
		activeInstance = null;
		// update widgets first
	    stopAllWidgets();
	    // force shut down
	    ValtevoService.stopService( false, "widget" );
	    removeAllListeners();
		stopSelf();
	}

	/**
	 * Sets all widgets into the "turned off" state.
	 */
	private void stopAllWidgets() {
		ComponentName valtevoWidget = new ComponentName(this, ValtevoAppWidgetProvider.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance( this );
		int[] appWidgetIDs = widgetManager.getAppWidgetIds( valtevoWidget );
		// exchange remoteViews by turnedOff views
		RemoteViews rvHorz = getOffView( Orientation.HORZ );
		RemoteViews rvVert = getOffView( Orientation.VERT );
		for ( int i = 0; i < appWidgetIDs.length; i++ ){
			// Uses the persisted orientation, falling back to HORZ when no config or orientation
			// is stored.
			Orientation orientation = getWidgetOrientation(getApplication(), appWidgetIDs[i]);
			if ( orientation.equals( Orientation.HORZ ) ){
				widgetManager.updateAppWidget( appWidgetIDs[i], rvHorz );
			} else {
				widgetManager.updateAppWidget( appWidgetIDs[i], rvVert );
			}
		}
	}

	/**
	 * Retrieves the RemoteViews of an "OFF" - widget orientation.
	 * @param orientation The orientation defining the layout of the returned RemoteViews.
	 * @return The RemoteViews are returned that were defined for the turned off 
	 * widgets.
	 */
    private RemoteViews getOffView( Orientation orientation ) {
        
        // The layout name is derived from the enum's toString, so renaming an Orientation constant
        // requires renaming the matching "_off" layouts.
        RemoteViews rv = new RemoteViews( this.getPackageName(), 
                ResourceTranslator.getLayoutId( "aq_widget_"+orientation.toString()+"_off" ) );
        rv.setTextViewText( 
            ResourceTranslator.getWidgetId( "widget_headline" ),
            StringProvider.instance().getString( (short) 149 ));
        // set the explicit restart intent on the root view
		Intent restartIntent = new Intent(this, WidgetControlService.class);
		restartIntent.putExtra( RESTART_EXTRA, true );
		// Both orientations resolve to the same pending intent, since the intent and the request
		// code are identical.
		PendingIntent pi = PendingIntent.getService( this, 0, restartIntent, 0 );
		rv.setOnClickPendingIntent( ResourceTranslator.getWidgetId("widget"), pi );
		return rv;
    }

    private static Orientation getWidgetOrientation(Context creationContext, int widgetID){
		Orientation orientation = Orientation.HORZ;
        WidgetConfig conf = WidgetPersistentData.getWidgetConfig( creationContext, widgetID )	;
        if (conf != null && conf.getLastOrientation() != null ){
        	orientation = conf.getLastOrientation();
        }
        return orientation;
	}
	
	private void updateAllWidgets() {
		Log.d( AndroidSettings.LOG_TAG, "[WidgetControlService] Updating all widgets..." );
		// This only logs. The scan still runs, and the updater itself skips view building while
		// the screen is off.
		if ( !ScreenOnOffReceiver.isScreenOn() ) {
		    Log.d( AndroidSettings.LOG_TAG, "[WidgetControlService] ... aborted, screen is off." );
	    }

		// add listener
		IPluginController ppc = PushPluginController.instance();
		ppc.addPositionUpdateListener( this );

		// remove all widget listeners before scanning
		removeAllListeners();

		// get the list of widgetIDs from the widget manager
		ComponentName valtevoWidget = new ComponentName(this, ValtevoAppWidgetProvider.class);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance( this );
		int[] appWidgetIDs = widgetManager.getAppWidgetIds( valtevoWidget );

		// gather all previously stored widgetConfigs
		WidgetConfig[] widgetConfigs = WidgetPersistentData.getAllWidgetConfigs( this );
		// populate in a hashtable
		Hashtable<Integer, WidgetConfig> persistentWidgetConfigs = new Hashtable<Integer, WidgetConfig>();
		// Keyed by widget id. Iterating backwards means that with duplicate ids, the entry
		// earliest in the array wins.
		for (int i = widgetConfigs.length - 1; i >= 0; i--) {
			persistentWidgetConfigs.put( widgetConfigs[i].getWidgetID(), widgetConfigs[i] );
		}

		// iterate over all retrieved widgetIDs ...
		for (int i = appWidgetIDs.length - 1; i >= 0; i--) {
			int currentID = appWidgetIDs[i];

			// remove this widgetConfig from the list
			persistentWidgetConfigs.remove( currentID );
			// get the service subscribed to this widget
			long queriedServiceID = WidgetPersistentData.getServiceIDtoWidgetID( this, currentID );
			// Long.MIN_VALUE means no service is subscribed. Such widgets get no awake locks and
			// are not queued for update here.
			if (queriedServiceID != Long.MIN_VALUE){
				// get the associated service
				IService service = ppc.getServiceToId( queriedServiceID );
				if (service != null){
					// implement widget locks
					ppc.setAwakeLocks( service, (byte) 16 );
				}
			    // force an update on this widget
			    updateWidget( currentID );
			}
		}

		// remove those left elements that are no longer referred to by a widget
		if (persistentWidgetConfigs.size() > 0){
			for ( Enumeration<WidgetConfig> removes = persistentWidgetConfigs.elements(); removes.hasMoreElements(); ) {
				WidgetConfig nextElement = removes.nextElement();
				Log.d( AndroidSettings.LOG_TAG, "[WidgetControlService] Removing seemingly unused widgetConfig: " + nextElement );
				// Clears the service's awake locks and deletes the stored config.
				removeWidgetConfig(nextElement);
			}
		}

	}

	private void removeWidgetConfig(WidgetConfig toRemove) {
		IPluginController ppc = PushPluginController.instance();
		IService service = ppc.getServiceToId( toRemove.getServiceID() );
		if (service != null){
			ppc.clearAwakeLocks( service, (byte) 16 );
		}
		WidgetPersistentData.setWidgetConfig( this, toRemove.getWidgetID(), null );
	}

	private void addListenerForWidget(int widgetID, long serviceID) {
		synchronized (widgetListeners) {
			// get listener already existing listener or create new one
			WidgetListener listener;
			if (!widgetListeners.containsKey( widgetID )) {
				listener = new WidgetListener( this, widgetID );
				widgetListeners.put( widgetID, listener );
			} else {
				listener = widgetListeners.get( widgetID );
			}

			IPluginController ppc = PushPluginController.instance();

			IService service;
			// The old registration is dropped only when the widget switched to another service.
			if (listener.getSubscriptionId() != serviceID) {
				ppc.removeEventListener( listener );
			}

			listener.setSubscriptionId( serviceID );
			service = ppc.getServiceToId( serviceID );

			// If the service is not known yet, only the id is remembered. The event registration
			// happens on a later scan.
			if (service != null) {
				PushPluginController.instance().addEventListener( listener, service );
			}
		}
	}

	private void removeAllListeners() {
		IPluginController ppc = PushPluginController.instance();
		synchronized (widgetListeners) {

			for (Enumeration<Integer> listeners = widgetListeners.keys(); listeners.hasMoreElements();) {
				WidgetListener currentListener = widgetListeners.get( listeners.nextElement() );
				currentListener.cleanUp();
				ppc.removeEventListener( currentListener );
			}
			// Cleared after the loop, because the enumeration runs over this table's keys.
			widgetListeners.clear();
		}
	}
	
	public static WidgetControlService getActiveInstance(){
		return activeInstance;
	}

}
