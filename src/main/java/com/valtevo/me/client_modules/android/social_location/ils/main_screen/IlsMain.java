/*
 * Entry screen of the ils flow. It offers four ways to choose a location (current position,
 * search, a contact's address or a favorite), and each one opens another screen, in some cases
 * after filling IlsSessionController. The static flags written by setDone carry the outcome back:
 * while the flow is open, onResume starts the core service on a background thread and listens for
 * positions. Once the flow is done, onResume sets an OK result with the chosen fetch unit or a
 * cancel result, resets the session and the flags, and finishes. onDestroy stops the service
 * again.
 */
package com.valtevo.me.client_modules.android.social_location.ils.main_screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.MapOverlayFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.social_location.ils.IlsServiceConfiguration;
import com.valtevo.me.client_modules.android.social_location.ils.IlsSessionController;
import com.valtevo.me.client_modules.android.social_location.ils.IlsUtilities;
import com.valtevo.me.client_modules.android.social_location.ils.contacts.ContactsUtils;
import com.valtevo.me.client_modules.android.social_location.ils.favorites.IlsFavorites;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map2.IlsOverlayFactory;
import com.valtevo.me.client_modules.android.widgets.IDrawableViewWrapper;
import com.valtevo.me.client_modules.shared.PushPluginController;

public class IlsMain extends Activity {
	
	private IDrawableViewWrapper backWrapper;
	
	/**
	 * Static so that every screen of the flow can reach them through setDone and isDone. canceled
	 * starts as true, so a flow that ends without success reports a cancel.
	 */
	private static boolean ilsDone = false,
						   canceled = true;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		ResourceTranslator.initExplicitly(this);
		PluginControl.applyLayout(this);
		
		MapOverlayFactory.addOverlayFactory(new IlsOverlayFactory());
		
		this.setContentView(ResourceTranslator.getLayoutId("sl_ils_main"));
		
		this.setTitle(this.getString(ResourceTranslator.getStringId("attach_location")));
		
		this.backWrapper = new IDrawableViewWrapper(this, PluginLayout.backgroundFactory.createDrawable(this));
		
		FrameLayout topLayout = (FrameLayout)this.findViewById(ResourceTranslator.getWidgetId("background"));
		topLayout.addView(this.backWrapper);
		
		final TextView currentLocation = (TextView)this.findViewById(ResourceTranslator.getWidgetId("lbl_current_location"));
		currentLocation.setTextColor(PluginColors.listscreen_Headline);
		currentLocation.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				currentLocationClicked();
			}
		} );
		
		final TextView searchLocation = (TextView)this.findViewById(ResourceTranslator.getWidgetId("lbl_search"));
		searchLocation.setTextColor(PluginColors.listscreen_Headline);
		searchLocation.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				searchClicked();
			}
		} );
		
		final TextView contacts = (TextView)this.findViewById(ResourceTranslator.getWidgetId("lbl_from_contacts"));
        contacts.setTextColor(PluginColors.listscreen_Headline);
		contacts.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				contactsClicked();
			}
		} );
		
		final TextView favorites = (TextView)this.findViewById(ResourceTranslator.getWidgetId("lbl_favorites"));
		favorites.setTextColor(PluginColors.listscreen_Headline);
		favorites.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				favoritesClicked();
			}
		} );
		
		// The gradient fades from the light shadow colour to the same RGB with zero alpha, top to
		// bottom, so the shadow blends into the content below it.
		final int sc = PluginColors.shadowColorLight;
		final int[] contentShadowColors = new int[] {
				sc, Color.argb(0, Color.red(sc), Color.green(sc), Color.blue(sc))
		};
	       
		GradientDrawable contentShadow = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, 
						contentShadowColors );
		
		View shadow = this.findViewById( ResourceTranslator.getWidgetId("bottom_shadow" ) );
        shadow.setBackgroundDrawable( contentShadow );
        shadow.setMinimumHeight( PluginLayout.SHADOW_WIDTH_DEEP );
		
        // Set in advance so that leaving this screen without a choice, for example with the back
        // key, returns a cancel to the caller.
        this.setResult( RESULT_CANCELED, IlsUtilities.createAbortIntent() );
		
		super.onCreate( savedInstanceState );
	}
	
	protected void favoritesClicked() {
		final Intent intent = new Intent( getBaseContext(), IlsFavorites.class );

		startActivity( intent );
	}

	/**
	 * Called when the current location label is clicked;
	 * starts from the user's position and opens the map screen.
	 */
	protected void currentLocationClicked() {
		IlsSessionController.setFromUserPosition();
		
		final Intent intent = new Intent( getBaseContext(), MapScreen.class );
		
		intent.putExtra( "ilsOverlay", true );
		
		startActivity( intent );
	}
	
	protected void searchClicked() {
		final Intent intent = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
		intent.putExtra( "ilsOverlay", true );
		intent.putExtra( "ilsMapStartType", (byte) 5 );
		
		startActivity(intent);
	}
	
	protected void contactsClicked(){
		final Intent intent = ContactsUtils.getContactPickerPostalIntent();
		
		// This request code must match the one checked in onActivityResult, or the picked contact
		// is ignored.
		startActivityForResult(intent, 234224);
	}
	
	protected  void openLocationSettingsScreen() {
		final Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivity(i);
	}
	
	@Override
	protected void onResume() {
		// After setDone(true, true), this branch sets RESULT_OK with the chosen fetch unit. After
		// setDone(true, false) it sets RESULT_CANCELED with ilsCancel set to true.
		if (ilsDone){
			
			if (canceled)
			{
				final Intent cancelData = new Intent();
				cancelData.putExtra( "ilsCancel", true );

				this.setResult(RESULT_CANCELED, cancelData);
				
			} else	{
				// since we have the result (ok), finish the activity
				this.setResult( RESULT_OK, IlsUtilities.createResponseIntent( IlsSessionController.getChosenFetchUnit() ) );
				
				Log.d(AndroidSettings.LOG_TAG, "[IlsOverlay] set Result to ok, finishing.");
				Log.d(AndroidSettings.LOG_TAG, "[IlsOverlay] .. chosen FetchUnit: " + IlsSessionController.getChosenFetchUnit());
			}
			
			// Clearing the session and restoring both flags lets a later launch of IlsMain start a
			// new flow instead of finishing at once.
			IlsSessionController.reset();
			
			ilsDone = false;
			canceled = true;
			
			super.onResume();
			this.finish();
			return;
			
		} else { // ! IlsMain.isDone()
			// startCore runs on its own thread each time the screen resumes while the flow is
			// open, so onResume does not wait for startService.
			new Thread(new Runnable(){
				public void run() {
					IlsMain.this.startCore();
				}
			}).start();
			
			IlsSessionController.startListeningForPositions(this);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		IlsSessionController.stopListeningForPositions(this);
		
		super.onPause();
	}
	
	protected void startCore() {
		ValtevoService.startService(
				this,
				new IlsServiceConfiguration() );
			
		PushPluginController.instance().toggleManualPositioning( false );
	}
	
	protected void stopCore(){
		// The stop runs on a separate thread, so onDestroy returns before the service has stopped.
		new Thread( new Runnable() { 
			public void run() {
				ValtevoService.stopService(false, "ils");
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		this.stopCore();
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		
		if ( requestCode == 234224 && resultCode == RESULT_OK )
		{	// result from contact chooser

			Uri contactData = data.getData(); // the contact you clicked

			// If reading the address or setting the phone number fails, a toast is shown and no
			// map screen opens. Any session change made before the failure stays in place.
			try {
				ITitledAddress addressFromContact = ContactsUtils.getAddressFromContact( this, contactData );
	
				IlsSessionController.setFromContact(addressFromContact);
				// This runs after setFromContact so the number is set on the fetch unit that is
				// current after that call.
				IlsSessionController.getChosenFetchUnit().setPhoneNumber(addressFromContact.getPhoneNumber());
				
				final Intent intent = new Intent( getBaseContext(), MapScreen.class );
				intent.putExtra( "ilsOverlay", true );
				intent.putExtra( "ilsMapStartType", (byte) 4 );
				
				startActivity( intent );
				
			} catch ( Exception e ) {
				Toast.makeText( this, "An error occurred! Please try again.", Toast.LENGTH_LONG ).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called from other screens of the flow. successful is stored inverted, so setDone(true, true)
	 * leaves canceled false and the next onResume returns RESULT_OK.
	 */
	public static void setDone( boolean finished, boolean successful ){
		IlsMain.ilsDone = finished;
		IlsMain.canceled = !successful;
	}

	public static boolean isDone() {
		return IlsMain.ilsDone;
	}
}
