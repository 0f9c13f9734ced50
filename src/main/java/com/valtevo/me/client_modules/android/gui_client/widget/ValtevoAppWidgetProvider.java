package com.valtevo.me.client_modules.android.gui_client.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android_sl.R;
import com.motorola.blur.home.widget.ChipWidgetProvider;

import java.util.HashMap;

/**
 * BroadcastReceiver that receives and handles Valtevo widget updates.
 */
public class ValtevoAppWidgetProvider extends ChipWidgetProvider {

	private static final String TAG = "ValtevoWidget";

	/**
	 * Created on first getInstance() call. This is the instance the nested WidgetService hands to
	 * its superclass; it is not necessarily the one that receives broadcasts.
	 */
	private static ValtevoAppWidgetProvider instance;

    public static ValtevoAppWidgetProvider getInstance() {
        if ( null == instance ) {
            instance = new ValtevoAppWidgetProvider();
        }
        return instance;
    }

    @Override
    public void onEnabled( Context context ) {
        Log.i( TAG, "[ValtevoAppWidget] OnEnabled!" );
        startControlService( context );
        super.onEnabled(context);
    }

    @Override
    public void onDisabled( Context context ) {
        Log.i( TAG, "[ValtevoAppWidget] OnDisabled!" );
        startControlService( context );
        super.onDisabled(context);
    }
    
    @Override
    public void onReceive( Context context, Intent intent ) {
        Log.d( TAG, "[ValtevoAppWidget] OnReceive!" );
        String action = intent.getAction();
        // Widget deletion is handled here rather than passed to the superclass. A broadcast
        // without a valid widget id is dropped silently.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            super.onReceive(context, intent);
        }        
    }    

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {
        Log.d( TAG, "[ValtevoAppWidget] onUpdate!" );
        // When the widget is disabled by option, the update is ignored and the existing views stay
        // as they are. The superclass is never called here.
        if ( PluginOptions.ENABLE_WIDGET ) {
			Log.i( TAG, "[ValtevoAppWidget] OnUpdate with " + appWidgetIds.length + " widgetIDs" );
			startControlService( context );
		}
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
	    Log.d( TAG, "[ValtevoAppWidget] onDeleted!" );
		startControlService( context );
		super.onDeleted(context, appWidgetIds);
	}
	
	public void onConfigurationLocaleChanged( Context context ) {
		// The flag is consumed by the next doUpdateWidget call, so the display name is refreshed
		// once per locale change.
		mLocaleChanged = true;
        int[] widgetIds = getWidgetIds( context, getClass() );
		updateWidget( context, widgetIds );
	}
	
	/**
	 * Starts the WidgetControlService that runs in the background to handle every update of widgets.
	 * @param context The context environment that the service should run in.
	 */
	private void startControlService( Context context ){
		Intent startServiceIntent = new Intent( context, WidgetControlService.class );
		context.startService( startServiceIntent );
	}
		
	public static class WidgetService extends ChipWidgetProvider.WidgetService {
        public WidgetService() {
            super( ValtevoAppWidgetProvider.getInstance() );
        }
    }
		
	@Override
	protected void doUpdateWidget( Context context, int appWidgetId, int spanX, int spanY ) {

	    Log.i( TAG, "[ValtevoAppWidget] doUpdateWidget - id: "+appWidgetId+", spanX: "+spanX+", spanY: "+spanY );
	    
	    // determine widget orientation (horz / vert) based on size
	    Orientation newOrientation = Orientation.HORZ; 
	    
	    // The flag is cleared before the refresh, so only the first widget updated after a locale
	    // change refreshes the display name.
	    if ( mLocaleChanged ){
	    	mLocaleChanged = false;
	    	int[] resIDs = { R.string.app_name_EN };
	    	updateWidgetDisplayName( context, R.string.app_name, resIDs );
	    }
	    
		// Only an exact 4x1 span counts as horizontal. Any other size, for example 2x2 or 4x1
		// rotated to 1x4, is vertical.
		if ((spanX == 4) && (spanY == 1)) {
			newOrientation = Orientation.HORZ;
		} else {
			newOrientation = Orientation.VERT;
		}

		// store the (possibly changed) widget orientation
		setWidgetOrientation(appWidgetId, newOrientation);

		Log.d(TAG, "[ValtevoAppWidget] doUpdateWidget - size, spanX = " + spanX + ", spanY = "+ spanY);
		Log.d(TAG, "[ValtevoAppWidget] doUpdateWidget - orientation: " + newOrientation);

		// build a remote views using the standard method
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		RemoteViews updatedView = WidgetViewFactory.buildUpdate(context,
				appWidgetId, newOrientation);
		Log.d(TAG, "[ValtevoAppWidget] doUpdateWidget - updatedView: " + updatedView);
		
		// Directly update the widget data in the Appwidget Manager
		if (updatedView != null)	{
			// A null view leaves the widget showing its previous content.
			widgetManager.updateAppWidget(appWidgetId, updatedView);
		}
	}

	/**
	 * Held in memory only, so it is empty after a process restart. Entries are never removed.
	 * getWidgetOrientation returns null for an id that was never updated.
	 */
	private static HashMap<Integer, Orientation> widgetOrientations = new HashMap<Integer, Orientation>();

	/**
	 * Retrieves the last known orientation of a widget.
	 * @param widgetID The widgetID of the widget.
	 * @return The widget's orientation.
	 */
	public static Orientation getWidgetOrientation(int widgetID){
		return widgetOrientations.get(widgetID);
	}
	
	/**
	 * Stores the new orientation of a widget in local memory.
	 * @param widgetID The widgetID of the widget.
	 * @param newOrientation The widget's new orientation.
	 */
	private static void setWidgetOrientation(int widgetID, Orientation newOrientation) {
		widgetOrientations.put(widgetID, newOrientation);
	}
	
	/**
	 * Instance field, so each provider instance tracks its own locale change.
	 */
	private boolean mLocaleChanged;
}
