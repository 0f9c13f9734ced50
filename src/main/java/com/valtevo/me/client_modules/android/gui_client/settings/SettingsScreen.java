/*
 * Shows the services panel with a slider for the GPS power profile under a shared header. Dragging
 * the slider or touching the battery or satellite icon shows explanation text for the value.
 * Releasing stores the profile through GPSControl, tells ValtevoService the configuration changed,
 * and offers the system location settings if the GPS provider is off. onResume registers the panel
 * with the controller and animator and onPause removes it. The options menu toggles Facebook login
 * and can open help.
 */
package com.valtevo.me.client_modules.android.gui_client.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.Animator;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;

import java.util.List;

public class SettingsScreen extends ValtevoActivity  {

	/**
	 * Registered as a service listener and animated between onResume and onPause; cleaned up and
	 * set to null in onDestroy.
	 */
	private ServiceModeView mainPanel;	

	/**
	 * Created even when GPS control is unavailable, because onResume and the icon touch handlers
	 * call it whatever the device supports.
	 */
	private Slider positionSlider;
	
	public static final String CENTERED_START_SERVICE_ID = "start_center_id";

	
	private LinearLayout explanationRow;
	private TextView positionExplanator;
	private TextView positionNote;
	
	/**
	 * Both dialog ids go to showDialog and are built in createDialog; any other id is passed to
	 * the superclass.
	 */
	private static final int GPS_OFF_DIALOG_ID = 123;
	private static final int QUICK_TIP_DIALOG_ID = 701;

	/**
	 * Its title is switched in onPrepareOptionsMenu and compared in its click handler, so the
	 * title also stands for the login state.
	 */
	private MenuItem logFacebookItem;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_services"));
		
		mainPanel = new ServiceModeView(this);
		mainPanel.setBackgroundColor(PluginColors.background);
		
		
		positionSlider = new Slider(this);
		
		// The slider is attached and wired only when profile control is available; otherwise its
		// row is hidden with GONE.
		if( GPSControl.instance().gpsControlAvailable() ) {
			
			if( PluginLayout.SETTINGS_GPSROW_USE_DRAWABLE_BACK ) {
				findViewById( ResourceTranslator.getWidgetId("services_position_slider_row")).setBackgroundResource( 
						ResourceTranslator.getDrawableId( PluginLayout.SETTINGS_GPSROW_BACK_DRAWABLE_NAME));
			} else {
				findViewById( ResourceTranslator.getWidgetId("services_position_slider_row")).setBackgroundColor( PluginColors.settings_GpsRowBackgroundColor );
			}
			
			FrameLayout sliderSpacer = (FrameLayout) findViewById( ResourceTranslator.getWidgetId("services_position_bar_spacer"));
			sliderSpacer.addView( positionSlider );
			
			positionSlider.setOnSlidedListener( new Slider.OnSlidedListener(){

				@Override
				public void handleSlided(Slider slided, int nuValue) {
					positionSlided(nuValue);					
				}

				@Override
				public void handleSlidingEnded(Slider slided) {
					positionSlidingDone();
				}

				@Override
				public void handleSlidingStarted(Slider slided) {
					positionSlidingStarted();
				}				
			});
			
		} else {
			findViewById( ResourceTranslator.getWidgetId("services_position_slider_row")).setVisibility(View.GONE);
		}		
		
		ImageView batteryIcon = (ImageView) findViewById( ResourceTranslator.getWidgetId("services_position_icon_battery"));
		batteryIcon.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up (or cancel) both force the minimum, so a tap on the icon shows the
				// lowest profile's text and then commits it. Returning true consumes ACTION_DOWN,
				// which Android needs before it delivers the later up event to this listener.
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					positionSlider.setValue( positionSlider.getMin() );
					positionSlidingStarted();
				} else if ( event.getAction() == MotionEvent.ACTION_UP || 
							event.getAction() == MotionEvent.ACTION_CANCEL) {
					positionSlider.setValue( positionSlider.getMin() );
					positionSlidingDone();
				}
				return true;
			}			
		});
		ImageView satelliteIcon = (ImageView) findViewById( ResourceTranslator.getWidgetId("services_position_icon_satellite"));
		satelliteIcon.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Mirrors the battery icon, but pins the slider to its maximum.
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					positionSlider.setValue( positionSlider.getMax() );
					positionSlidingStarted();
				} else if ( event.getAction() == MotionEvent.ACTION_UP || 
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					positionSlider.setValue( positionSlider.getMax() );
					positionSlidingDone();
				}
				return true;
			}			
		});
		
		explanationRow = (LinearLayout) findViewById( ResourceTranslator.getWidgetId("services_position_slider_explanator_row"));
		// INVISIBLE keeps the row's layout space, so showing it while sliding does not move the
		// other views.
		explanationRow.setVisibility(View.INVISIBLE);
		
		positionExplanator = (TextView) findViewById( ResourceTranslator.getWidgetId("services_position_slider_explanator"));
		positionNote = (TextView) findViewById( ResourceTranslator.getWidgetId("services_position_slider_note"));
		positionNote.setText(StringProvider.instance().getString((short) 79));
		
		((RelativeLayout) findViewById( ResourceTranslator.getWidgetId("content_spacer")))
			.addView( mainPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
	
		findViewById( ResourceTranslator.getWidgetId("header_spacer")).setFocusable(false);
	
		//sets a gradient representing a shadow under the header
		int shadowColor = PluginColors.shadowColorLight;
		// The second color has the shadow's RGB with alpha 0, so the gradient fades from the
		// shadow color to transparent from top to bottom.
		int[] colors = new int[]{ shadowColor, Color.argb(0, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)) }; //invisible	
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		FrameLayout topShadow = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("top_shadow"));
		topShadow.setBackgroundDrawable(gradientDrawable);
		
		topShadow.setMinimumHeight(PluginLayout.SHADOW_WIDTH_LIGHT);
		// Raised above mainPanel, which was added to the content area before it, so the shadow is
		// drawn over the panel.
		topShadow.bringToFront();
	}
	
	protected void positionSlidingStarted() {
		// Refreshes the text for the current value before the row becomes visible, so it never
		// shows text from the last drag.
		positionSlided( positionSlider.getValue() );
		explanationRow.setVisibility( View.VISIBLE );
		explanationRow.bringToFront();
	}

	protected void positionSlidingDone() {
		explanationRow.setVisibility( View.INVISIBLE );
		//offer to enable GPS if a profile above the lowest is chosen while GPS is off
		if( positionSlider.getValue() > 0 ) {
			LocationManager service = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			List<String> pv = service.getProviders(true);
			boolean gpsEnabled = pv.contains(LocationManager.GPS_PROVIDER);			 
			if( !gpsEnabled ) {
				showDialog(GPS_OFF_DIALOG_ID);
			}
		}
		// setCurrentProfile clamps the value to the profile arrays and stores it and updates the
		// provider only if it changed, but the service is told on every release.
		GPSControl.instance().setCurrentProfile(this,(byte) positionSlider.getValue() );
		ValtevoService.configurationUpdated();
	}

	protected void positionSlided(int nuValue) {
		String nuExplanationText = "";
		// Values 0 to 3 map to strings 80 to 83; for example 2 gives string 82 with the note
		// shown. Any other value clears the text, and the note is hidden only at 0.
		switch( nuValue ) {
		case 0:  nuExplanationText = StringProvider.instance().getString((short) 80); break;
		case 1:  nuExplanationText = StringProvider.instance().getString((short) 81); break;
		case 2:  nuExplanationText = StringProvider.instance().getString((short) 82); break;
		case 3:  nuExplanationText = StringProvider.instance().getString((short) 83); break;
		default: nuExplanationText = "";
			
		}
		positionNote.setVisibility( nuValue == 0 ? View.INVISIBLE : View.VISIBLE );
		positionExplanator.setText( nuExplanationText );
	}

	@Override
	protected Dialog createDialog(int id) {
		Dialog result = null;
		// The negative button only dismisses; the positive button opens the system location
		// settings first and then dismisses.
		if (id == GPS_OFF_DIALOG_ID ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage( StringProvider.instance().getString((short) 77) );
			builder.setTitle( StringProvider.instance().getString((short) 78) );
			builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(GPS_OFF_DIALOG_ID);					
			    }
			});
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) );
					dismissDialog(GPS_OFF_DIALOG_ID);
			    }
			});
			AlertDialog alert = builder.create();
			
			result = alert;
		} else if ( id == QUICK_TIP_DIALOG_ID ) {
			// Uses the same tip number, 2, that onResume checks before showing this dialog.
			result = new QuickTipDialog(this, (byte) 2);
		} else {
			result = super.createDialog(id);
		}
		return result;
	}

	@Override
	public void fillMenu(Menu menu) {
		// Starts with title 169; onPrepareOptionsMenu sets 169 when logged in and 170 otherwise.
		logFacebookItem = menu.add(StringProvider.instance().getString((short) 169)); //title is updated in onPrepareOptionsMenu
		logFacebookItem.setIcon( ResourceTranslator.getDrawableId("aq_fb_menu") );
		logFacebookItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Title 170 means not logged in, so dialog 906 is shown; any other title means
				// logged in, so it logs out and shows string 171 as a toast.
				if (item.getTitle().equals(StringProvider.instance().getString((short) 170)))
					showDialog(906);
				else {
					fbLogOut();
					Toast.makeText(getBaseContext(),StringProvider.instance().getString((short) 171), Toast.LENGTH_LONG).show();				
				}
				return true;
			}
		});
		if (PluginOptions.SHOW_VALTEVO_HELP) {
			MenuItem help = menu.add(StringProvider.instance().getString((short) 3));
			help.setIcon(android.R.drawable.ic_menu_help);
			help.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					openHelp();
					return false;
				}
			});
		}
	}

	protected void openProxiesScreen() {};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A Facebook state of 2 counts as logged in; every other state gets the login title.
		boolean loggedIn = PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2; 	
		
		logFacebookItem.setTitle( loggedIn ? StringProvider.instance().getString((short) 169) : StringProvider.instance().getString((short) 170));
		
		return super.onPrepareOptionsMenu(menu);
	}

	private void openHelp() {
		// Reports the help opening under the name "ServicesScreen" before opening the browser
		// screen.
		PushPluginController.instance().getAnalyticsReporter().reportHelpOpened( "ServicesScreen" );
		Intent showHelpIntent = new Intent(getBaseContext(), ValtevoBrowser.class);
		// The browser reads its load mode, URL 2 from StringProvider and the info flag from these
		// extras.
		showHelpIntent.putExtra("loadMode", (byte) 0);
		showHelpIntent.putExtra("url", StringProvider.instance().getURL((byte) 2));		
		showHelpIntent.putExtra("info", true);
		startActivity(showHelpIntent);
	}
	
	@Override
	protected void onPause() {		
		//remove animator
		Animator.instance().unanimateMe( mainPanel );
		// Listeners are removed before applyChanges, so no service updates reach the panel while
		// it saves.
		PushPluginController.instance().setPositionUpdateListener(null);
		PushPluginController.instance().removeServiceListener(mainPanel);
		
		mainPanel.applyChanges();
		
		// The superclass onPause runs only after this screen's cleanup.
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup and clearing the field happen under the panel's monitor; after this the field is
		// null, so the panel can no longer be used.
		synchronized (mainPanel) {
			mainPanel.cleanUp();
			mainPanel = null;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
				
		PushPluginController.instance().addServiceListener(mainPanel);
		
		// Restored on each resume; getCurrentProfile loads the stored value on first use, or 1 if
		// none was stored.
		positionSlider.setValue( GPSControl.instance().getCurrentProfile(this) );
		
		header.showTitle("Settings");
		
		Bundle b = getIntent().getExtras();
		// The extra is optional; when present, its long value is the service the panel centers on.
		if( b != null && b.containsKey( CENTERED_START_SERVICE_ID ) ) {
			mainPanel.centerTo( getIntent().getExtras().getLong( CENTERED_START_SERVICE_ID ) );
		}
		
		// Paired with unanimateMe in onPause, so the panel is animated only while the screen is in
		// the foreground.
		Animator.instance().animateMe(mainPanel, 20);
		
		// Shown only when QuickTipDialog allows tip 2 for this context and DefaultOptions.LANGUAGE
		// is 1.
		if( QuickTipDialog.shouldShowQuicktip( this, (byte) 2 ) && DefaultOptions.LANGUAGE == 1)
			showDialog(QUICK_TIP_DIALOG_ID);
	}
	
}
