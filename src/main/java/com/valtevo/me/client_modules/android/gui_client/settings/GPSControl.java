package com.valtevo.me.client_modules.android.gui_client.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.trax.client.android.positiontrack.AndroidGPSPositionProvider;

/**
 * Provides centralized access to the positionControlling available on android.
 */
public class GPSControl {

	private static GPSControl theInstance;
	
	private static final String STORAGE_KEY = "GPS_CONTROL"; 
		
	private byte currentProfile;
	
	/**
	 * constructor
	 */
	public GPSControl() {
		// -1 marks the profile as not yet loaded; getCurrentProfile loads it lazily from the
		// preferences.
		currentProfile = -1;
	}
	
	/**
	 * make sure, the profile is valid by getting it (details see getCurrentProfile)
	 */
	public void resetProfileIfNecessary(Context c) {
		getCurrentProfile(c);		
	}

	/**
	 * @return the currentProfile 
	 */
	public byte getCurrentProfile(Context c) {
		//try to lazy load
		if( currentProfile < 0 )
			setCurrentProfile(c, load(c) );  
		return currentProfile;
	}

	/**
	 * @param nuProfile the profile to set
	 */
	public void setCurrentProfile(Context c, byte nuProfile) {
		// Clamps to a valid index of the profile arrays, e.g. with four distances a value of 7
		// becomes 3. The intervals array must be at least as long as the distances array.
		nuProfile = (byte) Utilities.clamp(nuProfile, 0, GuiSettings.GPS_PROFILES_MIN_DISTANCES.length - 1);
		// Storing and updating the provider happen only on change. The first load always differs
		// from -1, so the loaded profile is always pushed once.
		if( nuProfile != this.currentProfile ) {
			this.currentProfile = nuProfile;
			store(c, nuProfile);
			
			AndroidGPSPositionProvider.updateProfile( GuiSettings.GPS_PROFILES_MIN_INTERVALS[ currentProfile ], 
													  GuiSettings.GPS_PROFILES_MIN_DISTANCES[ currentProfile ]);
		}
	}
	
	/**
	 * stores the given integer to the preferences -storage-unit
	 * 
	 * @param toStore
	 */
	public void store( Context c, int toStore )   {
	    SharedPreferences sp = c.getSharedPreferences( "PushPlugin_preferences", 0 );
	    SharedPreferences.Editor Ed = sp.edit();     
	    Ed.putInt( STORAGE_KEY, toStore ); 
	    // commit writes synchronously, so a following load sees the value.
	    Ed.commit();     
	}
	
	/**
	 * obtains the previously stored profile
	 * 
	 * @return the stored profile, 1 if none was stored
	 */
	public byte load(Context c) {
		SharedPreferences sp = c.getSharedPreferences( "PushPlugin_preferences", 0 );
		int result = 1;
		if( sp.contains(STORAGE_KEY))
			result = sp.getInt(STORAGE_KEY, 1);
		// Falls back to profile 1 when nothing is stored. The stored int is narrowed to a byte.
		return (byte) result;
	}
	

	/**
	 * @return true, if this device supports controlling of GPS power levels
	 */
	public boolean gpsControlAvailable() {
		return  AndroidGPSPositionProvider.profileControllingAvailable();
	}

	/**
	 * @return the shared instance, created on first use
	 */
	public static GPSControl instance() {
		if( theInstance == null ) { 
			theInstance = new GPSControl();
		}
		return theInstance;
	}
	
}
