package com.valtevo.me.client_modules.android.gui_client.widget.config_screen;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetBlocker;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetConfig;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetControlService;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetPersistentData;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetServiceConfig;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetViewFactory;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;

/**
 * This is the activity of the config screen for the widget.
 * It manages the user's selection by constructing a list of all available services 
 * and lets the user select one of them for a respective widget.
 */
public class WidgetConfigScreen extends Activity implements
		ServiceRow.ICheckedRequestListener, IServiceListener {
	/**
	 * The extra key used for the widget id extra. This is necessary when
	 * launching this screen from places else than the widget configurator.
	 */
	public static final String EXTRA_KEY_WIDGET_ID = "widgetID";

	/**
	 * The extra key used for a pre selection.
	 */
	public static final String EXTRA_KEY_PRESELECTION = "preSelected";
	
	/**
	 * Key for the selection result extra.
	 */
	public static final String EXTRA_SELECTION_RESULT_KEY_KEY = "selectionKey";
	
	
	
	//ui elements
	private DynamicListView listView;
	private LoadingRow loadingRow;
	private Bitmap radioOn;
	private Bitmap radioOnFocus;
	private Bitmap radioOff;
	private Bitmap radioOffFocus;
	//meta data
	private int widgetID = -1;
	private ServiceRow lastChecked = null;
	/**
	 * Long.MIN_VALUE means nothing is selected; okButtonPressed treats any negative ID as no
	 * selection.
	 */
	private long currentlyCheckedID = Long.MIN_VALUE;
	private String currentlyCheckedIconUrl;
	//output data
	private String broadcastAction = null;
	private String selectionResultKey = null;
	//constants
	private static final int MAX_DECK_WAIT_TRIALS = 6;
	private static final long RETRIAL_DELAY = 2000; //ms

	
	/**
	 * Warning: Remember to disconnect every reference to outer class!
	 */
	private static class Executor implements Runnable{
		private final Context c;
		private final int widgetID;
		private final long currentlyCheckedID;
		private final String currentlyCheckedIconUrl;
		
		public Executor(Context c, int widgetID, long cciID, String ccIconUrl){
			this.c = c;
			this.widgetID = widgetID;
			this.currentlyCheckedID = cciID;
			this.currentlyCheckedIconUrl = ccIconUrl;
		}
		
		@Override
		public void run() {
			// A widget with no stored config gets a fresh one.
			WidgetConfig wc = WidgetPersistentData.getWidgetConfig(c, widgetID);
			if(wc == null){
				wc = new WidgetConfig(widgetID);
			}
			wc.setCurrentEventIndex(0); //reset
			//free old and clear
			long oldID = wc.getServiceID();
			// Awake locks are cleared only when the selection changed; choosing the same service
			// again keeps them.
			if(oldID != currentlyCheckedID){
				IPluginController ppc = PushPluginController.instance();
				IService s = ppc.getServiceToId(oldID);
				if(s != null){
					//clear the locks of the previously shown service
					ppc.clearAwakeLocks(s, (byte) 16);
				}
			}
			wc.setServiceID(currentlyCheckedID);
			wc.setServiceIconUrl(currentlyCheckedIconUrl);
					
			// The config is persisted before the service starts, so the service reads the new
			// selection.
			WidgetPersistentData.setWidgetConfig(c, widgetID, wc);
			
			Intent updateIntent = new Intent(c, WidgetControlService.class);
			c.startService(updateIntent);
		}
		
	}
	
	/**
	 * Handle user selection (a row was checked on another row)
	 */
	@Override
	public void handleCheckedRequested(ServiceRow checked) {
		//uncheck old
		if (lastChecked != null)
			lastChecked.setChecked(false);
		// Checking the already-checked row unchecks it first, then checks it again, so it stays
		// checked.
		checked.setChecked(true);
		//play sound
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		//store
		lastChecked = checked;
		currentlyCheckedID = checked.getService().getID();
		currentlyCheckedIconUrl = checked.getService().getIconUrl();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ResourceTranslator.initExplicitly(this);
		PluginControl.applyLayout(this);

		setContentView(ResourceTranslator.getLayoutId("aq_widget_config"));
		//plug in plugin colors
		findViewById(ResourceTranslator.getWidgetId("widget_config_container")).setBackgroundColor(PluginColors.background);
		TextView selectLabel = (TextView)findViewById(ResourceTranslator.getWidgetId("widget_select_label"));
		selectLabel.setTextColor(PluginColors.detailpage_Headline);
		
		// configure ok button.
		Button ok = (Button) findViewById(ResourceTranslator.getWidgetId("widget_but_ok"));
		ok.setText(getString(android.R.string.ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okButtonPressed();
			}
		});
		// configure cancel button.
		Button cancel = (Button) findViewById(ResourceTranslator.getWidgetId("widget_but_cancel"));
		cancel.setText(getString(android.R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelButtonPressed();
			}
		});
		TextView hlL = (TextView) findViewById(ResourceTranslator.getWidgetId("widget_select_label"));
		hlL.setVisibility(View.GONE);
		// style list
		radioOn = ((BitmapDrawable) getResources()
				.getDrawable(ResourceTranslator.getDrawableId("aq_btn_radio_on")))
				.getBitmap();
		radioOnFocus = ((BitmapDrawable) getResources()
				.getDrawable(ResourceTranslator.getDrawableId("aq_btn_radio_on_pressed")))
				.getBitmap();
		radioOff = ((BitmapDrawable) getResources()
				.getDrawable(ResourceTranslator.getDrawableId("aq_btn_radio_off")))
				.getBitmap();
		radioOffFocus = ((BitmapDrawable) getResources()
				.getDrawable(ResourceTranslator.getDrawableId("aq_btn_radio_off_pressed")))
				.getBitmap();

		
		//INSTANTIATE LIST
		ViewListHost host = new ViewListHost(this);
		listView = new DynamicListView(host);
		listView.setBackground(new ColorDrawable(PluginColors.background));
		listView.setFadeColor(PluginColors.shadowColorDeep);
		loadingRow = new LoadingRow(this, listView);
		//inject
		FrameLayout ccs = (FrameLayout)findViewById(ResourceTranslator.getWidgetId("widget_content_spacer"));
		
		ccs.addView(host);

		// Stays the result unless OK stores a selection, so leaving any other way reports
		// cancellation to the widget host.
		setResult(RESULT_CANCELED); //prepare
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called when cancel was pressed.
	 */
	protected void cancelButtonPressed() {
		ValtevoActivity.closeAllActivities();
		stopServiceClient();
		finish();
	}

	/**
	 * Called when Ok was pressed.
	 */
	protected void okButtonPressed() {
		ValtevoActivity.closeAllActivities();
		// Without a selection, OK behaves exactly like cancel.
		if(currentlyCheckedID < 0){
			cancelButtonPressed(); //mimic, nothing more to do.
			return;
		}
		// In broadcast mode only the selected ID is sent; the widget is left untouched and the
		// result stays RESULT_CANCELED.
		if(broadcastAction != null){
			Intent broadCast = new Intent(broadcastAction);
			broadCast.putExtra(selectionResultKey, currentlyCheckedID);
			sendBroadcast(broadCast);			
		}
		else
		{
			// The please-wait view is shown before the Executor stores the new config and starts
			// the update service.
			updateWidget();
			Handler h = new Handler();
			// Executor is static and gets plain values, so it still runs correctly 10 ms after
			// finish() without reading this activity's fields.
			h.postDelayed(new Executor(WidgetConfigScreen.this, widgetID, currentlyCheckedID, currentlyCheckedIconUrl), 10);
	
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			setResult(RESULT_OK, resultValue);			
		}
		stopServiceClient();
		finish();
	}


	/**
	 * stopps the service client used by this screen in a seperate thread.
	 */
	private void stopServiceClient(){
		// Stopping runs off the UI thread. Cancel, OK, onPause and onDestroy can each trigger it,
		// so it may run several times.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ValtevoService.stopService(false, "widget_config");

			}
			
		}).start();
		
	}
	
	
	/**
	 * Updates the widget's view to fit the "please wait" config-view.
	 */
	private void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews views = WidgetViewFactory.buildPleaseWaitView(this);

		if (views != null)
			appWidgetManager.updateAppWidget(widgetID, views);
	}

	/**
	 * Initializes the values on configuration start
	 */
	@Override
	protected void onResume() {
		// which widget shall be configured?
		widgetID = getIntent().getIntExtra(EXTRA_KEY_WIDGET_ID, Integer.MIN_VALUE);
		// Falls back to the standard widget extra (INVALID_APPWIDGET_ID if that is absent); with
		// no extras at all, widgetID stays Integer.MIN_VALUE.
		if(widgetID == Integer.MIN_VALUE){
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}
			
		// The stored selection is loaded so its row is prechecked when the list is built.
		currentlyCheckedID = WidgetPersistentData.getServiceIDtoWidgetID(this, widgetID);
		WidgetConfig wc = WidgetPersistentData.getWidgetConfig(this, widgetID);
		currentlyCheckedIconUrl = wc == null ? "" : wc.getServiceIconUrl();
		setTitle(StringProvider.instance().getString((short) 150));
		// The listener is registered before the wait thread starts, so services arriving during
		// the wait still get rows through ServiceAdder.
		PushPluginController.instance().addServiceListener(this);
		
		//current state is nothing
		listView.clearSynched();
		// The list starts with only the loading row; reset recreates its icon if onDestroy cleaned
		// it up.
		loadingRow.reset(this);
		listView.addRow(loadingRow);

		//asynchronously run replacement
		new Thread(new Runnable(){
			@Override
			public void run() {
				repopulateServiceList();				
			}
			
		}).start();
		
		super.onResume();
		((FrameLayout) findViewById(ResourceTranslator.getWidgetId("widget_content_spacer"))).invalidate();
	}

	/**
	 * Cleans up listeners
	 */
	@Override
	protected void onPause() {
		// This pairs with addServiceListener in onResume; each pause and resume re-registers.
		PushPluginController.instance().removeServiceListener(this);
		super.onPause();
		// The service client stops on every pause; onResume restarts it through waitForMaindeck.
		stopServiceClient();
	}
	
	/**
	 * Sets up new set of data
	 */
	protected void repopulateServiceList(){
		Log.d("Valtevo", "[WidgetConfigScreen] repopulating...");
		//WAIT
		boolean success = waitForMaindeck();
		Log.d("Valtevo", "[WidgetConfigScreen] stopped waiting for deck. Got a deck: " + success);
		
		// This runs on a background thread, so all list changes are posted to the UI thread.
		if(!success){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showCouldntLoadDeckMessage();
				}
			});			
			return;
		}
		
		//CONTINUE...
		runOnUiThread(new ReplaceAgent());
	}
	
	private class ReplaceAgent implements Runnable{
		@Override
		public void run() {
			// All rows are cleared, including ones ServiceAdder added during the wait, and rebuilt
			// from a copy of the full service list.
			listView.clearSynched();
			listView.removeRow(loadingRow);

			IService[] ls = PushPluginController.instance().getServicesCopy();
			addSuitableChildServices(ls);
		}
		
	}
	
	/**
	 * Adds a row for every widget-able leaf service, descending into child services.
	 * 
	 * @param ls
	 */
	private void addSuitableChildServices(IService[] ls) {
		ServiceRow nuRow;
        for(int i = 0, l=ls.length; i<l;i++){

        	IService currentService = ls[i];

        	IService[] childServices = currentService.getChildServices();
        	// Services with children never get a row themselves; only leaves do. A null or empty
        	// child array counts as a leaf.
        	if(childServices == null || childServices.length <= 0){
        		//check allowance by type
        		if(widgetAble(currentService)){
        			        			
        			nuRow = new ServiceRow(this, 
		        			radioOff,
		        			radioOffFocus, 
		        			radioOn, 
		        			radioOnFocus, 
		        			currentService, 
		        			listView);
		    	nuRow.setCheckedRequestListener(this);

		    	// lastChecked is set so the first user choice unchecks this prechecked row.
		    	if (currentService.getID() == currentlyCheckedID) {
		    		nuRow.setChecked(true);
		    		lastChecked = nuRow;
		    	}
        			
	        	listView.addRow(nuRow);
        		}
        	}
        	else
        		addSuitableChildServices(childServices);
        }
	}
	
	
	
	protected void showCouldntLoadDeckMessage() {
		listView.getEmptyMessagePaint().setTextSize(GuiSettings.getDDP(26));
		listView.setEmptyMessage(StringProvider.instance().getString((short) 151));
		listView.removeRow(loadingRow);
		Toast.makeText(this,
				StringProvider.instance().getString((short) 152),
				Toast.LENGTH_LONG).show();		
	}
	
	private boolean widgetAble(IService s){
		byte stype = s.getServiceType();
		// Service types 0, 5 and 6 never get a row.
		return stype != 0
				&& stype != 5
				&& stype != 6;
	}

	
	private class ServiceAdder implements Runnable{
		private final IService newService;
		
		public ServiceAdder(IService s){
			newService = s;
		}
		@Override
		public void run() {
			//check again (do NOT assume anything of nested code).
			ServiceRow sameRow = findRow(newService);
        	// Rows are unique per service ID, so a service that is already listed is ignored.
        	if(sameRow == null)
        	{
	        	ServiceRow nu = new ServiceRow(
	        			WidgetConfigScreen.this, 
	        			radioOff,
	        			radioOffFocus, 
	        			radioOn, 
	        			radioOnFocus, 
	        			newService, 
	        			listView);
	        	nu.setCheckedRequestListener(WidgetConfigScreen.this);
	        	//remove loading
	        	listView.removeRow(loadingRow);
	        	listView.addRow(nu);
        	}
		}
		
	}
	
	@Override
	public void handleServiceReplaced(IService oldService, IService newService) {
	}

	@Override
	public void handleServiceChanged(IService modifiedService) {
	}
	
	@Override
	public void handleNewService(IService newService) {
		if(widgetAble(newService))
			runOnUiThread(new ServiceAdder(newService));			
	}
	
	private class ServiceDeleter implements Runnable{
		private final IService deletedService;
		
		public ServiceDeleter(IService ds){
			deletedService = ds;
		}
		@Override
		public void run() {
			ServiceRow deletable = findRow(deletedService);
			if(deletable != null)
				listView.removeRow(deletable);			
		}
		
	}
	
	@Override
	public void handleServiceDeleted(IService deletedService) {
		runOnUiThread(new ServiceDeleter(deletedService));
	}
	
	/**
	 * Find row for service in list,
	 * else null
	 * 
	 * @param s
	 * 
	 * @return
	 */
	protected ServiceRow findRow(IService s){
		IDynamicListRow[] rows = listView.getRows();
		for(int i = 0, l = rows.length; i<l; i++)
			if(rows[i] instanceof ServiceRow){
				// Rows are matched by service ID, not by instance, and the first match wins.
				if(((ServiceRow)rows[i]).getService().getID() == s.getID())
					return (ServiceRow)rows[i];
			}
		return null;
	}


	@Override
	protected void onDestroy() {
		//push clean ups down the drain.
		listView.cleanUp();
		loadingRow.cleanUp();
		stopServiceClient();
		super.onDestroy();
	}
	
	/**
	 * Starts the valtevo service and waits some time for a maindeck.
	 * If some gets received, true will be returned immediately.
	 * Else this method will block several seconds and return no success after timeout.
	 * 
	 * @return
	 */
	private boolean waitForMaindeck(){
		//make sure the valtevo service will start when we ask it.
		ValtevoService.startService(this, new WidgetServiceConfig("widget_config") {
			@Override
			public byte getMinimalAwakeState() {
				return ScreenOnOffReceiver.isScreenOn() ? (byte) 0 : (byte) 2;
			}
		});
		
		int trial = 0;
		boolean overallSuccess = false;
		WidgetBlocker receiver = new WidgetBlocker();
		Log.i("Valtevo Widget Service", "[WidgetConfigScreen] Wait for maindeck...");
		// At most 6 trials, with 2000 ms of sleep after each failed one, including the last. A
		// total failure sleeps 12 s plus the time spent in waitForCompleteMainDeck.
		while(trial < MAX_DECK_WAIT_TRIALS){
			//trial ...
			overallSuccess = receiver.waitForCompleteMainDeck();
			
			if(overallSuccess)
				break;
			
			Log.i("Valtevo Widget Service", "[WidgetConfigScreen] trial " + trial + "... DONE! Got a deck: " + overallSuccess);
			
			//wait/loop
			try {
				// An interruption is ignored and the trial still counts.
				Thread.sleep(RETRIAL_DELAY);
			} catch (InterruptedException e) {/*doesn't happen if not explicitly interrupted*/}

			trial++;
		}
		return overallSuccess;
	}

}
