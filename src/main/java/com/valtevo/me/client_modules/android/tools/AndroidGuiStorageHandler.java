/*
 * Persists GUI-side settings for the Android client: branding, the fake-credential and
 * fake-position switches, a fake coordinate pair, connection mode, user name, two
 * server-configuration ints and per-tip "shown" flags. All of these live in one private
 * SharedPreferences file, while the EULA flag and raw data go through AndroidStorageHandler
 * instead. One shared instance is created by init and fetched afterwards with instance(). Each
 * getter and setter reopens the preferences file, and getters fall back to a default when the key
 * was never written. Setters use commit(), so the write has finished before the method returns.
 */
package com.valtevo.me.client_modules.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.trax.client.android.AndroidStorageHandler;
import com.valtevo.trax.shared.shape.Coord;

public class AndroidGuiStorageHandler {

	/**
	 * Values for the connection mode stored under CONNECTION_MODE; getConnectionMode returns
	 * CONNECTION_MODE_NORMAL when nothing was stored.
	 */
	public static final byte CONNECTION_MODE_NORMAL = 0;
	public static final byte CONNECTION_MODE_ALT_PORT = 1;
	public static final byte CONNECTION_MODE_HTTP = 2;
	
	/**
	 * Public so other code can open the same preferences file by name.
	 */
	public static final String SHARED_PREFERENCES_FILE = "PushPlugin_preferences";
	
	private static final String CONNECTION_MODE = "connMode";
	private static final String SERVER_CONFIG = "server_config";
	private static final String SERVER_CONFIG_WALL = "server_config_wall";
	private static final String USE_FAKE_CREDENTIALS = "use_fake_credentials";
	private static final String USE_FAKE_POSITION = "use_fake_position";
	private static final String CUSTOM_PRESERVED_BRANDING = "branding";
	
	private static final String FAKE_COORDS_X = "fake_coords_x";
	private static final String FAKE_COORDS_Y = "fake_coords_y";
	
	private static final String USER_NAME = "user_name";
	/**
	 * Key for the EULA flag in AndroidStorageHandler storage, not in the preferences file.
	 */
	private static final String STORAGE_KEY_EULA_ACCEPTED = "com.valtevo.me.client_modules.shared.StorageAdapter.pb_eula_accepted";
	
	/**
	 * Set once by init; instance() returns null until init has run.
	 */
	private static AndroidGuiStorageHandler instance;
	
	private Context context;
	
	private AndroidGuiStorageHandler(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold on to the
		// Activity or other short-lived context passed to init.
		this.context = context.getApplicationContext();
	}
	
	public String getBranding() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		return sp.getString(CUSTOM_PRESERVED_BRANDING, DefaultOptions.BRANDING);
	}
	
	public void storeBranding(String branding) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		 
		editor.putString(CUSTOM_PRESERVED_BRANDING, branding);
		editor.commit();
	}
	
	public boolean useFakeCredentials() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		return sp.getBoolean(USE_FAKE_CREDENTIALS, AndroidSettings.USE_FAKE_CREDENTIALS);
	}
	
	public void setUseFakeCredentials(boolean useFakeCredentials) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
 		
		editor.putBoolean(USE_FAKE_CREDENTIALS, useFakeCredentials);
		editor.commit();
	}
	
	public boolean useFakePosition() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// Returns true whenever the Java system property "ro.kernel.qemu" is the string "1",
		// ignoring any stored choice; otherwise it returns the stored flag, which defaults to
		// isSimulator() when it was never set.
		return "1".equals(System.getProperties().get("ro.kernel.qemu") ) ? true : sp.getBoolean(USE_FAKE_POSITION, isSimulator());
	}
	
	private boolean isSimulator() {
		// The match ignores case, so "generic" and "GENERIC" both count.
		return Build.DEVICE.equalsIgnoreCase("generic");
	}
	
	public void setUseFakePosition(boolean useFakePosition) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		 
		editor.putBoolean(USE_FAKE_POSITION, useFakePosition);
		editor.commit();
	}
	
	public Coord getFakePosition() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// Without stored values this falls back to fixed x and y coordinates; z is always 0.
		return new Coord(sp.getFloat(FAKE_COORDS_X, 42.353977f), sp.getFloat(FAKE_COORDS_Y, -71.048584f), 0.0f);
	}
	
	public void setFakePosition(Coord coord) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		// Only x and y are kept, each narrowed to float, so a z value given here is lost and a
		// later getFakePosition returns z 0.
		editor.putFloat(FAKE_COORDS_X, (float)coord.getX());
		editor.putFloat(FAKE_COORDS_Y, (float)coord.getY());
		editor.commit();
	}
	
	public void setConnectionMode(byte connectionMode) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		// Stored as an int and read back with a byte cast in getConnectionMode.
		editor.putInt(CONNECTION_MODE, connectionMode);
		editor.commit();
	}
	
	public byte getConnectionMode() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		return (byte)sp.getInt(CONNECTION_MODE, CONNECTION_MODE_NORMAL);
	}
	
	public String getUserName() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		return sp.getString(USER_NAME,  AndroidSettings.DEFAULT_USER_NAME);
	}
	
	public void setUserName(String newUserName) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString(USER_NAME, newUserName);
		editor.commit();
	}
	
	public void setServerConfig(int serverConfig) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt(SERVER_CONFIG, serverConfig);
		editor.commit();
	}
	
	public int getServerConfig() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// -1 means no server configuration has been stored yet; getServerConfigWall uses the same
		// default.
		return sp.getInt(SERVER_CONFIG, -1);
	}
	
	
	public void setServerConfigWall(int serverConfigWall) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt(SERVER_CONFIG_WALL, serverConfigWall);
		editor.commit();
	}
	
	public int getServerConfigWall() {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		return sp.getInt(SERVER_CONFIG_WALL, -1);
	}
	
	
	public boolean getQuickTipShown(byte quickTip) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		
		// A tip that was never marked shown reads as false.
		return sp.getBoolean(buildQuickTipKey(quickTip), false);
	}
	
	public void setQuickTipShown(byte quickTip) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putBoolean(buildQuickTipKey(quickTip), true);
		editor.commit();
	}
	
	private String buildQuickTipKey(byte quickTip) {
		// Builds one boolean key per tip id, so each byte value gets its own flag; for example,
		// tip 3 becomes "qt_3" and tip -2 becomes "qt_-2".
		return "qt_" + quickTip;
	}
	
	
	public boolean getEulaAccepted() {
		AndroidStorageHandler storageHandler = AndroidStorageHandler.init(context);
		
		// A null handler leaves readBytes null; the 0 byte argument is passed to read as given.
		byte[] readBytes = storageHandler == null ? null : storageHandler.read(STORAGE_KEY_EULA_ACCEPTED, (byte) 0);
		
		// The EULA counts as accepted only when the first stored byte is positive, so no data, an
		// empty array or a stored 0 all mean not accepted.
		return readBytes != null && readBytes.length > 0 && readBytes[0] > 0;
	}
	
	public void setEulaAccepted(boolean accepted) {
		AndroidStorageHandler storageHandler = AndroidStorageHandler.init(context);
		// Writes a single byte, 1 for accepted and 0 for declined, which getEulaAccepted checks.
		storageHandler.store(STORAGE_KEY_EULA_ACCEPTED, new byte[] {(byte) (accepted ? 1 : 0)});
	}
	
	/**
	 * These two methods skip the preferences file and go straight to AndroidStorageHandler's
	 * internal storage under the given key.
	 */
	public byte[] readRawFromInternal(String key) {
		return AndroidStorageHandler.readFromInternal(key, context);
	}
	
	public void writeRawToInternal(String key, byte[] data) {
		AndroidStorageHandler.storeToInternal(key, data, context);
	}
	
	
	/**
	 * Synchronized so concurrent first calls create only one instance; later calls ignore their
	 * context argument and return the existing instance.
	 */
	public static synchronized AndroidGuiStorageHandler init(Context context) {
		if (instance == null) {
			instance = new AndroidGuiStorageHandler(context);
		}
		
		return instance;
	}
	
	public static AndroidGuiStorageHandler instance() {
		return instance;
	}
	
}
