/*
 * Shows the push events of one service, or of the service a home-screen widget is set to, one at a
 * time in an EventPanel with an OverviewBar above it. onCreate builds the views, onResume fills
 * pushEvents from the service, registers listeners and animation and picks the starting event, and
 * onPause undoes the registrations and saves where the user left off. Keys, the trackball and the
 * panel move displayedEventIndex through setDisplayedEventIndex, which clamps it and scrolls the
 * panel. Animator ticks on animationStep repeat held keys and mark an event read once it has
 * stayed centered long enough. Controller callbacks arrive through the listener interfaces, are
 * posted to the UI thread, and edit pushEvents while holding its lock.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.comment_screen.CommentScreen;
import com.valtevo.me.client_modules.android.gui_client.input_form.PostSession;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.gui_client.settings.SettingsScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetConfig;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetPersistentData;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.tools.Animator;
import com.valtevo.me.client_modules.android.tools.IAnimatable;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventSortingListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.CallAction;
import com.valtevo.me.shared.events.EMailAction;
import com.valtevo.me.shared.events.StreetViewAction;
import com.valtevo.me.shared.events.UrlAction;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;
import java.util.Locale;

/**
 * presents single pushevents
 *
 */
public class FlipListScreen extends ValtevoActivity implements IAnimatable, IEventListener, IEventSortingListener {
	/**
	 * Interval passed to Animator.animateMe for this activity, which drives animationStep; the
	 * panel itself is registered with 25.
	 */
	private static final int ANIMATION_INTERVALL = 750;
	/**
	 * Milliseconds an event must stay centered before animationStep requests its completion and
	 * marks it read, measured from eventDisplayTime.
	 */
	private static final int TIME_SPAN_TO_READ = 200;
	/**
	 * Dialog id for choosing among several actions of the displayed event; built in createDialog
	 * and refilled in onPrepareDialog.
	 */
	private static final int DIALOG_ID_ACTION_SELECT = 565;
	/**
	 * Minimum gap in milliseconds between repeated steps while a left or right D-pad key is held,
	 * checked in animationStep against lastScrollingTime.
	 */
	private static final int KEY_HOLD_SCROLL_TIME = 500;
	private static final int DIALOG_ID_FAVORITE_QUICKTIP = 656;
	
	/**
	 * The widget key's presence alone switches onResume into widget mode. The start-event key
	 * carries an event ID and is rewritten by setLeftEvent so a later launch lands on the same
	 * event.
	 */
	public static final String EXTRA_KEY_WIDGET_ID = "widgetMod";
	public static final String EXTRA_KEY_SERVICE_ID = "serviceId";
	public static final String EXTRA_KEY_START_EVENT = "startEvent";
	
	
	/**
	 * Start of the read delay for the centered event; setEventRead pushes it 1,000,000 ms ahead so
	 * the read check in animationStep stops firing until the next index change.
	 */
	private long eventDisplayTime;
	/**
	 * Time of the last index change, used to compute how long an event was watched for page-view
	 * reports.
	 */
	private long lastEventSwitchTime;
	private EventPanel eventPanel;
	/**
	 * Events in display order, and the list displayedEventIndex points into; listener callbacks
	 * change it only while holding its own lock.
	 */
	private ArrayList<IPushEvent> pushEvents;
	

	private OverviewBar overviewBar;
	private MenuItem configureServiceMenuItem;
	/**
	 * Event at the highest index reached so far, reported as the closed channel when Back is
	 * released.
	 */
	private IPushEvent latestShownEvent;
	
	private boolean inWidgetMode = false;
	private int widgetID = -1;
	private long widgetServiceID = -1;
	/**
	 * Keeps the widget click to one report per activity instance, although onResume runs on every
	 * return.
	 */
	private boolean widgetClickReported = false;

	private MenuItem loginFacebookItem;
	private MenuItem logoutFacebookItem;

	/**
	 * Clamped by setDisplayedEventIndex into 0..size-1. With an empty list it becomes 0 with no
	 * event behind it, so readers check bounds first.
	 */
	private int displayedEventIndex = 0;
	/**
	 * The left or right key being held, set on key down and cleared on key up or any other key
	 * press; animationStep repeats it.
	 */
	private KeyEvent currentHeldKeyEvent = null;
	/**
	 * Time of the last key press or repeated step; onKeyUp ignores a release whose press began
	 * earlier, so a release after auto-repeat does not step once more.
	 */
	private long lastScrollingTime = 0;
	/**
	 * Sum of horizontal trackball motion since the last step; reset to 0 when it passes +0.4 or
	 * -0.4.
	 */
	private float lastTrackBallX = 0;
	private IService service = null;
	private int latestShownIndex = -1;
	/**
	 * Makes animationStep request completion only once per centered event; every index change
	 * resets it.
	 */
	private boolean completeRequested = false;
	/**
	 * When true at the end of the Facebook login, facebookLoginDone schedules a DelayedLiker; it
	 * is cleared after every login.
	 */
	private boolean loginToLike = false;
	/**
	 * Displayed event kept from the instance torn down by a configuration change; onResume applies
	 * it once and then clears it.
	 */
	private OrientationChangeStorage orientationChangeStorage = null;

	@Override
	public void doOnCreate( Bundle savedInstanceState ) {
		// 15 is only the initial capacity; the list grows as the service delivers events.
		pushEvents = new ArrayList<IPushEvent>( 15 );

		this.setTitle(this.getString(ResourceTranslator.getStringId("detail_screen"))); // set the title menu					
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourceTranslator.getLayoutId("aq_fliplist")); // set the layout					
		
		overviewBar = new OverviewBar( this, this );
		overviewBar.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );

		final FrameLayout layout = (FrameLayout)findViewById( ResourceTranslator.getWidgetId("fliplist_overview") );
		layout.addView( overviewBar );

		eventPanel = new EventPanel( this );
		eventPanel.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );

		final FrameLayout panelHolder = (FrameLayout)findViewById( ResourceTranslator.getWidgetId("fliplist_eventPanel") );
		panelHolder.addView( eventPanel );

		// Touches on the header spacer go to the overview bar, whose TouchDelegate passes touches
		// inside the 200-pixel-high rectangle on to the event panel.
		final FrameLayout spacer = (FrameLayout)findViewById( ResourceTranslator.getWidgetId("header_spacer") );
		spacer.setOnTouchListener( overviewBar );
		overviewBar.setTouchDelegate(new TouchDelegate( new Rect(0, 0, eventPanel.getWidth(), 200 ), eventPanel ));
		
		// Holds what onRetainNonConfigurationInstance returned before the configuration change,
		// here an OrientationChangeStorage, and null on a fresh start.
		final Object data = this.getLastNonConfigurationInstance();
		if( data != null ) orientationChangeStorage = (OrientationChangeStorage)data;
	}
	
	/**
	 * class holding information to persist over orientation changes
	 *
	 */
	private static class OrientationChangeStorage {
		/**
		 * Event that was displayed when the previous instance was torn down.
		 */
		public IPushEvent leftEvent;
	}
	
	/**
	 * Compass updates are requested only when the plugin option enables them; bearingChanged then
	 * refreshes the panel.
	 */
	@Override
	protected boolean listenForOrientation() {
		return PluginOptions.ENABLE_COMPASS;
	}
	
	@Override
	public void fillMenu( Menu menu ) {
		// Always added, but whether it is visible is decided each time in onPrepareOptionsMenu.
		configureServiceMenuItem = menu.add(StringProvider.instance().getString((short) 18));
		configureServiceMenuItem.setIcon(android.R.drawable.ic_menu_manage);

		if (PluginOptions.SHOW_SERVICES_SCREEN) {
			final MenuItem servicesItem = menu.add(StringProvider.instance().getString((short) 1));
			servicesItem.setIcon(ResourceTranslator.getDrawableId("aq_menu_services"));
			servicesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem pItem) {
					openServicesScreen();
	
					return true;
				}
	
			});
		}

		if( PluginOptions.ENABLE_FACEBOOK ) {
			loginFacebookItem = menu.add(StringProvider.instance().getString((short) 170));
			loginFacebookItem.setIcon( ResourceTranslator.getDrawableId("aq_fb_menu") );
			loginFacebookItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick( MenuItem pItem ) {
					// Dialog 906 comes from the superclass; createDialog adds listeners to it that
					// call facebookLoginDone when it closes.
					showDialog( 906 );
					return true;
				}

			} );

			logoutFacebookItem = menu.add(StringProvider.instance().getString((short) 169));
			logoutFacebookItem.setIcon( ResourceTranslator.getDrawableId("aq_fb_menu") );
			logoutFacebookItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick( MenuItem pItem ) {
					fbLogOut();
					Toast.makeText( getBaseContext(), StringProvider.instance().getString( (short) 171 ), Toast.LENGTH_LONG ).show();
					return true;
				}

			} );
		}
		
		if (PluginOptions.SHOW_VALTEVO_HELP) {
			final MenuItem helpItem = menu.add(StringProvider.instance().getString((short) 3));
			helpItem.setIcon(android.R.drawable.ic_menu_help);
	
			helpItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					openHelp();
					return true;
				}
	
			});
		}
	}
	
	/**
	 * Reports the help opening to analytics, then opens the help URL in ValtevoBrowser with the
	 * info flag set.
	 */
	private void openHelp(){
		PushPluginController.instance().getAnalyticsReporter().
		reportHelpOpened("FlipListScreen");
		Intent intent = new Intent( getBaseContext(), ValtevoBrowser.class );
		intent.putExtra("url", StringProvider.instance().getURL((byte) 1));
		intent.putExtra("info", true);
		startActivity(intent);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The configure item is shown only for a service whose configuration URL is non-null, not
		// empty and not the literal text "null"; the item then starts ValtevoBrowser with that
		// URL.
		if (service != null && service.getConfigurationURL() != null
				&& !service.getConfigurationURL().equals("")
				&& !service.getConfigurationURL().equals("null")) {
			Intent intent = new Intent(getBaseContext(), ValtevoBrowser.class);
			intent.putExtra("url", service.getConfigurationURL());
			configureServiceMenuItem.setIntent(intent);
			configureServiceMenuItem.setVisible(true);
		} else {
			configureServiceMenuItem.setVisible(false);
		}

		// Both Facebook items are set invisible on every menu preparation; the null checks cover
		// the case where ENABLE_FACEBOOK kept them from being created.
		if( loginFacebookItem != null ) loginFacebookItem.setVisible( false );
		if( logoutFacebookItem != null ) logoutFacebookItem.setVisible( false );

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Locks the activity while currentHeldKeyEvent changes.
		synchronized( this ) {

			switch( keyCode ) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				currentHeldKeyEvent = event;
				break;
			case KeyEvent.KEYCODE_BACK:
				// When the screen was started as a new task or from a widget, Back closes all
				// activities and opens OverviewScreen instead of leaving the app; in the other
				// case it falls through to the default branch and then to normal Back handling.
				if( (getIntent().getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) != 0 || inWidgetMode ) {
					closeAllActivities();
					
					final Intent launchOverviewScreen = new Intent( this, OverviewScreen.class );
					startActivity( launchOverviewScreen );
					
					return true;
				}
				// falls through
			default:
				currentHeldKeyEvent = null;
				break;
			}
		}

		// Records the press time, which onKeyUp compares with the press time of the release.
		lastScrollingTime = event.getEventTime();
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		synchronized( this ) {
			currentHeldKeyEvent = null;
		}
		
		// Back reports the furthest event reached as the closed channel, and F toggles the
		// favorite flag of the displayed event; neither one consumes the key.
		if( keyCode == KeyEvent.KEYCODE_BACK && latestShownEvent != null ) 
			PushPluginController.instance().getAnalyticsReporter().reportChannelClosed( latestShownEvent );
		else
			if( keyCode == KeyEvent.KEYCODE_F ) {
				final IPushEvent displayedEvent = getDisplayedEvent();
				if( displayedEvent != null )
					PushPluginController.instance().setEventAsFavorite( displayedEvent, !displayedEvent.isFavorite() );
			}

		// A repeated step from animationStep sets lastScrollingTime later than this key's press
		// time, so the release is dropped and returns false.
		if (event.getDownTime() < lastScrollingTime ) return false;

		return executeKeyEvent( keyCode );
	}
	 
	/**
	 * @param keyCode key code to work with
	 * @return true if this code should be processed
	 */
	private boolean executeKeyEvent( int keyCode ) {
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			setDisplayedEventIndex( displayedEventIndex - 1 );
			ret = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			setDisplayedEventIndex( displayedEventIndex + 1 );
			ret = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			activateEvent(); // button press
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void animationStep() {
		// getWindowVisibility is checked so nothing is stepped or marked read while the screen is
		// hidden.
		if( eventPanel.getWindowVisibility() == View.VISIBLE ) { // only animate this if we are displayed
			// While a left or right key is held, one more step runs once more than 500 ms have
			// passed since the last one; the step is posted to the panel so it runs on the UI
			// thread.
			if( currentHeldKeyEvent != null && Animator.CURRENT_STEP_TIME_MILLIS - lastScrollingTime > KEY_HOLD_SCROLL_TIME  ) {
				lastScrollingTime = Animator.CURRENT_STEP_TIME_MILLIS;
				eventPanel.post( new Runnable () {

					@Override
					public void run() {
						synchronized( this ) {
							if( currentHeldKeyEvent != null ) executeKeyEvent( currentHeldKeyEvent.getKeyCode() );
						}
					}
					
				});
			}
			
			// Once the centered event has been shown longer than 200 ms, completion is requested
			// once and an unread event is marked read on the UI thread. Example: switch at t=0,
			// tick at t=750, 750 > 200, so both happen; setEventRead then moves eventDisplayTime
			// 1,000,000 ms ahead.
			if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() ) {
				if( Animator.CURRENT_STEP_TIME_MILLIS - eventDisplayTime > TIME_SPAN_TO_READ ) {
					final IPushEvent event = pushEvents.get(displayedEventIndex);
					if( !completeRequested ) {
						PushPluginController.instance().requestPushEventCompletion( event );
						completeRequested = true;
					}
					
					if( !event.getRead() ) {
						runOnUiThread( new Runnable() {

							@Override
							public void run() {
								setEventRead(); // ensure redraw when needed
							}
						} );
					}
				}
			}
		}
	}

	/**
	 * Horizontal motion adds up until it passes 0.4 either way; for example 0.25 then 0.2 gives
	 * 0.45, which steps to the next event and resets the sum to 0. A release of the ball activates
	 * the event, vertical motion goes to the panel, and every event is consumed.
	 */
	@Override
	public boolean onTrackballEvent( MotionEvent event ) {
		final float newPosition = event.getX();
		lastTrackBallX += newPosition;
		if( event.getAction() == MotionEvent.ACTION_UP ) this.activateEvent();
		if ( lastTrackBallX > 0.4F ) {//TODO magic number
			setDisplayedEventIndex( displayedEventIndex + 1 );
			lastTrackBallX = 0f;
		}
		else if ( lastTrackBallX < -0.4F ) {//TODO magic number
			setDisplayedEventIndex( displayedEventIndex - 1 );
			lastTrackBallX = 0f;
		}
		
		eventPanel.handleVerticalTrackBallMovement( event );

		return true;
	}

	public void enterOptionsMenu() {
		openOptionsMenu();
	}

	/**
	 * Walks up the getBundle chain to the outermost service and passes its ID so the settings
	 * screen opens centered on it. The displayed event is then stored so that coming back lands on
	 * the same event.
	 */
	public void openServicesScreen() {
		final Intent launchServPref = new Intent(getBaseContext(),SettingsScreen.class);
		if (service != null) {
			IService toFocusOn = service;
			while(toFocusOn.getBundle() != null)
				toFocusOn = toFocusOn.getBundle();
			launchServPref.putExtra("start_center_id", toFocusOn.getID());
		}

		startActivity(launchServPref);
		synchronized( pushEvents ) {
			setLeftEvent( getDisplayedEvent() );
		}
	}

	/**
	 * Marks the event read and flattens its execute action into single actions, leaving out type
	 * 7. The loop runs backwards, so actualActs is in reverse order. One remaining action runs
	 * directly, several open the selection dialog, and none does nothing.
	 */
	public void activateEvent() {
		final IPushEvent displayedEvent = getDisplayedEvent();
		if( displayedEvent != null ) {
			setEventRead();
			
			final Action[] actions = Utilities.getActionArray( displayedEvent.getOnExecuteAction() );
			final ArrayList<Action> actualActs = new ArrayList<Action>();
			for( int i = actions.length-1; i >= 0; i-- ) {
				if( actions[i].getActionType() != 7 )
					actualActs.add( actions[i] );
			}
			//When only one action is available, activate it directly (skip dialog)
			if(actualActs.size()==1) {
				actionSelected(actualActs.get(0));
			}else if( actualActs.size() > 1 ) 
				showDialog( DIALOG_ID_ACTION_SELECT );
		}
	}
	
	@Override
	protected Dialog createDialog( int id ) {
		// When no event is displayed, the event kept over the configuration change is used
		// instead.
		IPushEvent event = getDisplayedEvent();
		if( event == null && orientationChangeStorage != null ) event = orientationChangeStorage.leftEvent;
		
		Dialog ret;
		
		if( id == DIALOG_ID_ACTION_SELECT ) {
            ret = new ActionSelectDialog( this, event );
            // The action dialog is removed on cancel and on dismiss so the next showDialog builds
            // a new one for the event shown then.
            ret.setOnCancelListener( new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_ACTION_SELECT);							
				}
			});
            
            ret.setOnDismissListener( new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_ID_ACTION_SELECT);
				}
			});
            
		} else if( id == DIALOG_ID_FAVORITE_QUICKTIP ) {
            ret = new QuickTipDialog( this, (byte)1 );
            
		} else if( id == 906 ) {
			ret = super.createDialog( id );
			// Android dismisses a dialog after cancelling it, so a cancel runs facebookLoginDone
			// twice; by the second run loginToLike is already false.
			ret.setOnCancelListener( new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel( DialogInterface dialog ) {
					facebookLoginDone();
				}
			} );
			
			ret.setOnDismissListener( new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss( DialogInterface dialog ) {
					facebookLoginDone();
				}
			} );
			
		} else ret = super.createDialog( id );

		return ret;
	}
	
	/**
	 * called when the FB login process has terminated
	 */
	protected void facebookLoginDone() {
		final IPushEvent displayedEvent = getDisplayedEvent();
		if( displayedEvent != null ) {
			PushPluginController.instance().requestPushEventCompletion( displayedEvent );
			headerView.invalidate();
			if( loginToLike ) runOnUiThread( new DelayedLiker( getDisplayedEvent() ) );
			loginToLike = false;
		}
	}

	/**
	 * runnable retrying to like the event a few times after the FB login flow
	 *
	 */
	private class DelayedLiker implements Runnable {
		private int trials = 0;
		private final IPushEvent displayedEvent;

		public DelayedLiker(IPushEvent displayedEvent) {
			super();
			this.displayedEvent = displayedEvent;
		}

		@Override
		public void run() {
			if( displayedEvent != null ) {
				trials++;
				final ISocialController socialController = PushPluginController.instance().getSocialController();
				if( socialController.getStatus().getFacebookState() == 2 ) socialController.likeEvent( displayedEvent, true, false );
				else {
					if( trials < 5 ) new Handler().postDelayed( this, 350 );
				}
			}
		}
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Refills the action dialog for whichever event is displayed now before it is shown.
		if (id == DIALOG_ID_ACTION_SELECT) ((ActionSelectDialog)dialog).repopulate( getDisplayedEvent() );
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * opens the dialer with the given number
	 */
	private void initiateCall(String toExtract) {
		final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+toExtract));
		startActivity(intent);
	}

	/**
	 * sets the given event as read, updating OverviewBar and maybe header
	 */
	public void setEventRead() {
		if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() ) {
			PushPluginController.instance().setEventRead( pushEvents.get(displayedEventIndex) );
			overviewBar.postInvalidate();//TODO check if this line of code is needed
			eventDisplayTime = System.currentTimeMillis() + 1000000;
		}
	}

	/**
	 * Only likable events are handled. Like state 1 sends an unlike (false); any other state sends
	 * a like (true).
	 */
	public void likeEvent() {
		final IPushEvent displayedEvent = getDisplayedEvent();
		if( displayedEvent != null && displayedEvent.getSocialInfo().isLikable() ) {
			final byte oldLikeState = displayedEvent.getSocialInfo().getLikeState();
			PushPluginController.instance().getSocialController().likeEvent( displayedEvent, !(oldLikeState == 1), false );
		}
	}

	/**
	 * The quick tip may open first, but the favorite flag is toggled in either case.
	 */
	public void favoriteEvent() {
		final IPushEvent displayedEvent = getDisplayedEvent();
		if( displayedEvent != null ){
			if( QuickTipDialog.shouldShowQuicktip( this, (byte)1 ) ) showDialog( DIALOG_ID_FAVORITE_QUICKTIP );
			PushPluginController.instance().setEventAsFavorite( displayedEvent, !displayedEvent.isFavorite() );
		}
	}

	/**
	 * @param nuIndex sets the currently displayed event to the given, moving all other elements to fit
	 */
	public void setDisplayedEventIndex( int nuIndex ) {
		if( eventPanel != null ) {
			final long watchTime = System.currentTimeMillis() - lastEventSwitchTime;
			if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() &&
					nuIndex != displayedEventIndex && watchTime > 1000 ) 
				PushPluginController.instance().getAnalyticsReporter().reportPageView( getDisplayedEvent(), watchTime, displayedEventIndex );

			synchronized( pushEvents ) {
				if( nuIndex >= pushEvents.size() ) nuIndex = pushEvents.size() - 1;
				if( nuIndex < 0 ) nuIndex = 0;

				eventDisplayTime = System.currentTimeMillis();
				lastEventSwitchTime = eventDisplayTime;
				displayedEventIndex = nuIndex;
				completeRequested = false;

				// mark everything that was not shown before as shown
				if( nuIndex > latestShownIndex && nuIndex < pushEvents.size() ) {
					latestShownIndex = nuIndex;
					latestShownEvent = getAllPushEvents().get( nuIndex );
				}
			}

			if( eventPanel != null ) {
				eventPanel.scrollToIndex( nuIndex );
				overviewBar.postInvalidate();
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();


		final long serviceID = getIntent().getLongExtra( EXTRA_KEY_SERVICE_ID, -1 );
		final IPluginController ppc = PushPluginController.instance();
		service = ppc.getServiceToId( serviceID );
		if( service != null ) ppc.setServiceRead( service );
		ppc.addEventListener( this, service );
		ppc.addEventSortingListener( this, service );
		
		pushEvents.clear();
		if( getIntent().hasExtra( EXTRA_KEY_WIDGET_ID ) ) {
			PluginControl.startValtevoBackendAsynch( this );
			inWidgetMode = true;
			widgetID = getIntent().getIntExtra( EXTRA_KEY_WIDGET_ID, -1 );
			
			final WidgetConfig widgetConfig = WidgetPersistentData.getWidgetConfig( this, widgetID );
			if( widgetConfig != null ) {
				widgetServiceID = widgetConfig.getServiceID();
				service = ppc.getServiceToId( widgetServiceID );
				if( service != null ) {
					for( int i = 0; i < service.getEvents().length; i++ )
						pushEvents.add( service.getEvents()[i] );
				}
				if( !widgetClickReported ) {
					widgetClickReported = true;
					PushPluginController.instance().getAnalyticsReporter().reportWidgetClick( widgetServiceID, widgetID );
				}
			}
		}
		else {
			inWidgetMode = false;
			widgetID = -1;
			if( service != null ) {
				// The conditional can only take its second branch, since the enclosing check
				// already requires a non-null service.
				final IPushEvent[] events = service == null ? new IPushEvent[0] : service.getEvents();
				for( int i = 0, ii = events.length; i < ii; i++ )
					pushEvents.add( events[i] );
			}
		}
		
		header.showService( service );
		eventPanel.reset();
		
		// setDisplayedEventIndex below sets eventDisplayTime to the current time again.
		eventDisplayTime = System.currentTimeMillis() + 800; // this prevents direct read
		lastEventSwitchTime = System.currentTimeMillis();
		


		final String focusEventName = getIntent().getStringExtra( EXTRA_KEY_START_EVENT );
		IPushEvent leftEvent = null;

		// A start event named in the intent is used first, but an event kept over an orientation
		// change replaces it.
		if( service != null && focusEventName != null  ) leftEvent = service.getEvent( focusEventName );
		if( orientationChangeStorage != null ) leftEvent = orientationChangeStorage.leftEvent;
		Animator.instance().animateMe( this, ANIMATION_INTERVALL );
		Animator.instance().animateMe( eventPanel, 25 );
		
		// Resets to the first event, then looks up the saved event by equals in the service's
		// order; when it is found, shortcutAnimation jumps there without the scroll. A widget
		// without a resolved service falls back to the index saved in its config.
		setDisplayedEventIndex( 0 );
		if( service != null && leftEvent != null ) {
			for( int i = 0; i < service.getEvents().length; i++ ) if( leftEvent.equals( service.getEvents()[i] ) ) {
				setDisplayedEventIndex(i);
				eventPanel.shortcutAnimation();
				break;
			}
		}
		else if (service != null) setDisplayedEventIndex(0);
		else if( service == null && inWidgetMode ) {
			final WidgetConfig widgetConfig = WidgetPersistentData.getWidgetConfig( this, widgetID );
			if( widgetConfig != null ) setDisplayedEventIndex( widgetConfig.getCurrentEventIndex() );
		}
		
		eventPanel.postInvalidate();
		// Cleared so the retained event is applied to this resume only.
		orientationChangeStorage = null;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the displayed event so the new instance created by the configuration change can
		// show it again.
		final OrientationChangeStorage storage = new OrientationChangeStorage();
		storage.leftEvent = getDisplayedEvent();
		return storage;
	}

	/**
	 * Saves the left event, reports a final page view when the current event was watched over 1000
	 * ms, and removes the animation, event and position registrations made in onResume.
	 */
	@Override
	protected void onPause() {
		if( service != null ) PushPluginController.instance().setServiceRead( service );
		setLeftEvent( getDisplayedEvent() );
		final long watchTime = System.currentTimeMillis() - lastEventSwitchTime;
		if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() && watchTime > 1000 ) PushPluginController.instance().getAnalyticsReporter().reportPageView( getDisplayedEvent(), watchTime, displayedEventIndex );
		
		Animator.instance().unanimateMe( this );
		Animator.instance().unanimateMe( eventPanel );
		PushPluginController.instance().removeEventListener( this );
		PushPluginController.instance().removeEventSortingListener( this );
		PushPluginController.instance().setPositionUpdateListener( null );

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The panels are released and set to null; setDisplayedEventIndex, bearingChanged and the
		// bulk update check for a null eventPanel.
		eventPanel.cleanUp();
		eventPanel = null;
		overviewBar.cleanUp();
		overviewBar = null;
		pushEvents.clear();
		
		super.onDestroy();
	}
	
	/**
	 * @return the index of the currently displayed event, 0 if not yet initialized
	 */
	public int getDisplayedEventIndex() {
		return displayedEventIndex;
	}
	
	/**
	 * @return a List of all pushevents of the referenced service holding them in
	 * the order they are to be displayed
	 */
	public ArrayList<IPushEvent> getAllPushEvents() {
		return pushEvents;
	}
	
	/**
	 * @return the pushevent that is currently displayed, null if none available
	 */
	public IPushEvent getDisplayedEvent() {
		// Reads under the list lock so a concurrent removal cannot move the index past the end
		// between the bounds check and get.
		synchronized( pushEvents ) {
			return ( displayedEventIndex < 0 || displayedEventIndex >= pushEvents.size() ) ? null : pushEvents.get( displayedEventIndex );
		}
	}
	
	/**
	 * @return the service this FilpListScreen is linked to, null if none available
	 */
	public IService getService() {
		return service;
	}
	
	/**
	 * launches StreetView for the the georeference of the event currently displayed in FlipListScreen
	 */
	private void showCurrentEventInStreetView(IPushEvent toShow){
		final Coord pos = toShow.getMapPosition();
		final String posString = String.format( Locale.US, "%f,%f", pos.getLat(), pos.getLon() );
		
		final Uri uri = Uri.parse( "google.streetview:cbll=" + posString );
		final Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/**
	 * launches a MapScreen for a type "map" action on the currently displayed event in FlipListScreen
	 */
	private void showCurrentEventOnMap(IPushEvent toShow){
		if (toShow != null) {
			
			final Intent openMapView = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
			openMapView.putExtra("service", toShow.getSubscriptionId());
			openMapView.putExtra("pushEvent", toShow.getID());
			openMapView.putExtra("showEvent", toShow.getID());
			startActivity(openMapView);
		}
	}

	/**
	 * Passes the event ID and its subscription ID so the comment screen can find the event.
	 */
	public void showCommentScreen( IPushEvent linkedEvent ) {
		final Intent commentScreen = new Intent(getBaseContext(), CommentScreen.class);
		commentScreen.putExtra("event", linkedEvent.getID());
		commentScreen.putExtra("service", linkedEvent.getSubscriptionId());
        startActivity(commentScreen);
	}
	
	/**
	 * @param selected the action selected by user in the given Dialog
	 */
	public void actionSelected( Action selected ) {
		final IPushEvent currentEvent = getDisplayedEvent();
		if( currentEvent != null ) {
			final Action[] actions;
			if( currentEvent.getOnExecuteAction().getActionType() == 3 )
				actions = ((ActionList)currentEvent.getOnExecuteAction()).getActions();
			else actions = new Action[] { currentEvent.getOnExecuteAction() };

			final IPluginController ppc = PushPluginController.instance();
			if( selected.getActionType() != 3 && currentEvent != null ) {
				ppc.getAnalyticsReporter().reportActionActivated( currentEvent, selected );
				ppc.addEventToRecentEventChannel( currentEvent );
			}
			
			if (selected instanceof UrlAction) {
				if( ppc.getInputFormForUrlAction( currentEvent, (UrlAction)selected ) != null ) {
					PostSession.reset();
					PostSession.setEvent( currentEvent );
					PostSession.setUrlAction( (UrlAction)selected ); 
					showDialog( 909 );
				}
				else if ( selected.getActionType() == 8 ) {
					// The selected action is cast to EMailAction; the controller returns subject
					// and text at indexes 0 and 1.
					final String[] subjectAndText = ppc.createEmailSubjectAndText( currentEvent, (EMailAction)selected );

					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectAndText[0]);
					sendIntent.putExtra(Intent.EXTRA_TEXT, subjectAndText[1] );
					sendIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(sendIntent, null));
				}
				else {
					try {
						final Intent intent = new Intent( getBaseContext(), ValtevoBrowser.class);
						intent.putExtra("loadMode", (byte) 1);
						intent.putExtra("actionServiceID", currentEvent.getSubscriptionId());
						intent.putExtra("actionEventID", currentEvent.getID());
						
						// Finds the selected action by identity among the top-level actions. If it
						// is not found, actionIndex ends up equal to the number of actions; for
						// example it is 2 for a list of two.
						int actionIndex = 0;
						while( actionIndex < actions.length && actions[actionIndex] != selected ) actionIndex++;
						
						intent.putExtra("actionIndex", actionIndex );
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(this, StringProvider.instance().getString( (short) 53 ), 1000).show();
					}
				}
			} else {
				switch (selected.getActionType()) {
				case 3:
					// A type 3 selection is an ActionList; only its first action is run, and the
					// early return skips setLeftEvent because the recursive call already stores
					// it.
					final ActionList actionSet = (ActionList) selected;

					if (actionSet.getActions().length > 0)
						this.actionSelected(actionSet.getActions()[0]); // only show first action
					return;

				case 4:
					Log.d("Valtevo", "[FlipListScreen] Chat no longer supported!" );
					break;
				case 5:
					initiateCall(((CallAction)selected).getNumber());
					break;
				case 7:
					if( selected instanceof StreetViewAction )
						showCurrentEventInStreetView(currentEvent);
					else
						showCurrentEventOnMap(currentEvent);
					break;
				}
			}

			// Stores the displayed event so that coming back from the launched activity lands on
			// the same event.
			setLeftEvent( getDisplayedEvent() );
		}
	}

	/**
	 * sets the currently displayed event as the new 'left displayed event' so that
	 * the next start of FlipListScreen for the same service will land on the same event
	 * as in the state before this click
	 */
	private void setLeftEvent( IPushEvent newLeftEvent ) {
		getIntent().removeExtra( EXTRA_KEY_START_EVENT );
		if( newLeftEvent != null ) {

			getIntent().putExtra( EXTRA_KEY_START_EVENT, newLeftEvent.getID() );
			if( inWidgetMode ) {
				final WidgetConfig widgetConfig = WidgetPersistentData.getWidgetConfig( this, widgetID );
				if( widgetConfig != null ) {
					widgetConfig.setCurrentEventIndex( getDisplayedEventIndex() );
					WidgetPersistentData.setWidgetConfig( this, widgetID, widgetConfig );
				}
			}
		}
	}

	@Override
	public void handleEventChanged( IPushEvent changedEvent, IService inChildService, byte changeType  ) {
		// Events are matched by ID; when the changed event is the unread one on display, its
		// completion is requested again.
		final IPushEvent event = getDisplayedEvent();
		if( !changedEvent.getRead() && event != null && event.getID().equals( changedEvent.getID() ) ) {
			PushPluginController.instance().requestPushEventCompletion( changedEvent );
		}

		overviewBar.postInvalidate();
		eventPanel.invalidateEvent( changedEvent );
	}

	/**
	 * Removes the event under the list lock, then calls setDisplayedEventIndex with the same index
	 * so it is clamped to the shorter list. For example, with 3 events shown at index 2, removing
	 * one clamps to 1; no page view is reported because the index does not change.
	 */
	private class EventRemovedAgent implements Runnable {
		private final IPushEvent removed;

		public EventRemovedAgent(IPushEvent removed) {
			super();
			this.removed = removed;
		}

		@Override
		public void run() {
			synchronized( pushEvents ) {
				if( pushEvents.remove( removed ) ) {
					eventPanel.removeEvent( removed.getID() );
					setDisplayedEventIndex( displayedEventIndex );
				}
			}
		}
	}

	@Override
	public void handleEventRemoved( IPushEvent removed, IService inChildService ) {
		runOnUiThread( new EventRemovedAgent( removed ) );
	}

	@Override
	public void handleNewEvent( IPushEvent newEvent, IService inChildService ) {
		runOnUiThread( new NuEventAgent( newEvent, inChildService ) );
	}

	/**
	 * Finds where the new event sits in the service's order by identity, inserts it there, or
	 * appends it when that position is past the end, and updates displayedEventIndex so the
	 * centered event stays centered. For example, centered index 2 with an insert at 0 becomes 3.
	 */
	private class NuEventAgent implements Runnable {
		private final IPushEvent newEvent;

		public NuEventAgent( IPushEvent newEvent, IService inChildService ) {
			super();
			this.newEvent = newEvent;
		}

		@Override
		public void run() {
			// Events are not added without a service, and an event already in the list is not
			// added twice.
			if( service == null ) {
				Logger.log( "FlipListScreen: ... aborted, no parent service! now there are " + pushEvents.size() + " events", "er" );
			}
			else {
				if( pushEvents.contains( newEvent ) ) {
					Logger.log( "FlipListScreen: ... aborted, already known! now there are " + pushEvents.size() + " events", "er" );
				}
				else {
					final IPushEvent[] nuEvents = service.getEvents();
					int i = 0;
					while( i < nuEvents.length && nuEvents[i] != newEvent ) i++;

					synchronized( pushEvents ) {
						final IPushEvent currentlyCenteredEvent;
						if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() ) currentlyCenteredEvent = pushEvents.get( displayedEventIndex );
						else currentlyCenteredEvent = null;

						if( i <= pushEvents.size() ) pushEvents.add( i, newEvent );
						else pushEvents.add( newEvent );
						displayedEventIndex = ( currentlyCenteredEvent == null ) ? 0 : pushEvents.indexOf( currentlyCenteredEvent );

					}
					eventPanel.addEvent( i, newEvent );
					setDisplayedEventIndex( displayedEventIndex );
				}
			}
		}
	}
	
	
	/**
	 * In widget mode the service lookup is tried again in case the backend was not ready at
	 * resume, listeners are registered again, and changes from other services are ignored. Any
	 * change then rebuilds the list from the service on the UI thread.
	 */
	@Override
	public void handleBulkEventChange( IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents ) {
		final IPluginController ppc = PushPluginController.instance();
		if( inWidgetMode ) {
			if( service == null ) {
				service = ppc.getServiceToId( widgetServiceID ); // retry!
				if( service != null ) {
					ppc.removeEventListener( this );
					ppc.addEventListener( this, service );
					ppc.addEventSortingListener( this, service );
				}
			}
			
			if( inChildService.getID() != widgetServiceID ) return;
		}
		
		if( removedEvents.length > 0 || newEvents.length > 0 ) runOnUiThread( new Runnable() {
			@Override
			public void run() {
				synchronized( pushEvents ) {
					final IPushEvent currentlyCenteredEvent;
					if( displayedEventIndex >= 0 && displayedEventIndex < pushEvents.size() )
						currentlyCenteredEvent = pushEvents.get( displayedEventIndex );
					else currentlyCenteredEvent = null;

					pushEvents.clear();

					if( service != null ) for( int i = 0; i < service.getEvents().length; i++ ) pushEvents.add( service.getEvents()[i] );
					// indexOf gives -1 when the centered event was removed, and
					// setDisplayedEventIndex then clamps -1 to 0.
					displayedEventIndex = ( currentlyCenteredEvent == null ) ? 0 : pushEvents.indexOf( currentlyCenteredEvent );
				}
				if( eventPanel != null ) {
					// The panel is resynced before the index is set, so the scroll target exists
					// in the panel.
					eventPanel.resynchEvents( !inWidgetMode );
					setDisplayedEventIndex( displayedEventIndex );
				}
			}
		} );

	}

	@Override
	protected void bearingChanged( SensorEvent event ) {
		if( eventPanel != null ) eventPanel.bearingChanged();
	}

	/**
	 * Rebuilds the list in the service's new order and finds the previously focused event by
	 * identity. The panel is told about the new order first, and the focus moves only when that
	 * event is still present.
	 */
	@Override
	public void handleResorting( IService changedService ) {
		if( service != null )
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					final IPushEvent prevFocusedEvent = getDisplayedEvent();
					int newFocusPos = -1;

					synchronized( pushEvents ) {
						pushEvents.clear();
						for( int i = 0; i < service.getEvents().length; i++ ) {
							final IPushEvent nowEvent = service.getEvents()[i];
							if( nowEvent == prevFocusedEvent ) newFocusPos = i;
							pushEvents.add( nowEvent );
						}
					}

					eventPanel.eventsResorted();
					if( newFocusPos > -1 ) setDisplayedEventIndex( newFocusPos );
				}
			} );
	}
}
