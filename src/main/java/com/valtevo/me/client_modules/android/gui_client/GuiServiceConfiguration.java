/*
 * Supplies the GUI client's settings to the service framework by overriding the AServiceClient
 * hooks: action icons, the package picture provider, a stored fake position, whether GPS is wanted
 * and the awake state. applyConfiguration first writes fixed values into static DefaultOptions,
 * AndroidSettings, Logger and ClientConstants fields, then overwrites part of them with values
 * stored in AndroidGuiStorageHandler, so only code that reads those statics afterwards sees the
 * result. awakeState and foreground are static and therefore shared by every instance;
 * updateScreenState and setAwakeState write awakeState, and getAwakeState and getMinimalAwakeState
 * read it.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.content.Context;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.picture_packages.DefaultActionIconSetFactory;
import com.valtevo.me.client_modules.android.gui_client.picture_packages.PicPackRelease1;
import com.valtevo.me.client_modules.android.gui_client.settings.GPSControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.AServiceClient;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.tools.AdminSetServerConfigs;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.IPackagePictureProvider;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.client.constants.ClientConstants;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.shape.Coord;

public class GuiServiceConfiguration extends AServiceClient {


	/***
	 * This value encodes the awake state of the runtime system.
	 * 2 is set while the screen is off.
     */
	private static byte awakeState = 0;

	/***
	 * Are we running in the Foreground?
     */
	public static boolean foreground = true;

	@Override
	public String getName() {
		return NAME;
	}

	public static final String NAME = "GUI";

	@Override
	public Object[] getActionIcons(Context ctx) {

		Object[] ret;

		try {

			// A new factory builds the icon set on every call. If it throws a
			// NullPointerException, the error is logged and the superclass's icon set is returned
			// instead; any other exception reaches the caller.
			ret = (new DefaultActionIconSetFactory()).buildActionIconSet(ctx);

		} catch (NullPointerException npe) {
			Log.e("Valtevo", "[GuiServiceConfiguration] Weird NullPointer when building action icon set!");
			npe.printStackTrace();
			ret = super.getActionIcons(ctx);
		}

		return ret;
	}

	@Override
	public IPackagePictureProvider getPackagePictureProvider(Context ctx) {
		return new PicPackRelease1(ctx);
	}

	@Override
	public Coord getFakeCoord(Context ctx) {

		// Stays null unless the stored settings enable a fake position, so a null result means no
		// override.
		Coord ret = null;

		if (AndroidGuiStorageHandler.instance() == null) {
			AndroidGuiStorageHandler.init(ctx.getApplicationContext());
		}

		if (AndroidGuiStorageHandler.instance().useFakePosition()) {
			ret = AndroidGuiStorageHandler.instance().getFakePosition();
		}

		return ret;
	}

	@Override
	public void applyConfiguration(Context ctx) {

		// The handler is initialised only when none exists yet; the rest of the method reads every
		// stored setting through instance().
		if (AndroidGuiStorageHandler.instance() == null) {
			AndroidGuiStorageHandler.init(ctx);
		}

		// Fixed values are written first and the stored server settings below may overwrite some
		// of them, so this order has to stay: moving these lines after the server blocks would
		// undo the admin overrides.
		DefaultOptions.BUILD_NUMBER_GUI = "02-11_t1200";
		DefaultOptions.STORE_SHOP_ALL_LIST = false;
		DefaultOptions.USE_LEXICOGRAPHIC_SHOP_CHANNEL_SORTING = false;
		DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = false;
		DefaultOptions.PARA_CHANNEL_KEEP_LOCKS = new byte[]{};
		DefaultOptions.PARA_CHANNEL_KEEP_SHOW_ON_MAINDECK = false;
		DefaultOptions.PARA_CHANNEL_RECENTLY_SHOW_ON_MAINDECK = false;
		DefaultOptions.ACTIVATE_CHECKINS = true;
		DefaultOptions.ACTIVATE_FRIENDS_CHECKINS_CHANNEL = true;
		// The three slots are filled with 1100, 5 × 60000 = 300000 and 3 × 60000 = 180000; the
		// array must already hold at least three entries.
		DefaultOptions.SLEEP_MODE_DELAYS[0] = 1100;
		DefaultOptions.SLEEP_MODE_DELAYS[1] = 5 * 60000;
		DefaultOptions.SLEEP_MODE_DELAYS[2] = 3 * 60000;
		DefaultOptions.UPDATE_SUBSCRIPTIONS = PluginOptions.UPDATE_SUBSCRIBED_CHANNELS;
		DefaultOptions.ACTIVATE_ANALYTICS = true;

		Logger.ENABLE_LOGGING = true;

		// ENABLE_LOGGING was set to true on the line above, so the true branches are the ones
		// taken here: 7 for TraXLog and 0 for CoreLog.
		TraXLog.setLoglevel((Logger.ENABLE_LOGGING) ? 7 : 8);
		CoreLog.setLogLevel((Logger.ENABLE_LOGGING) ? (byte) 0 : (byte) 4);

		/*** Reconfigure user name */
		String manualUserName = AndroidGuiStorageHandler.instance().getUserName();
		// A null or empty stored name leaves DEFAULT_USER_NAME unchanged.
		if ((manualUserName != null) && (!manualUserName.equals(""))) {
			AndroidSettings.DEFAULT_USER_NAME = manualUserName;
		}

		/*** Reconfigure server configs */
		int serverConfig = AndroidGuiStorageHandler.instance().getServerConfig();
		// A negative stored index means no override, and the else branch writes the built-in tier,
		// release and protocol flags. A non-negative index selects a ServerConfig whose tier,
		// release and HTTPS flag go into both the main and the wall fields, so the wall follows
		// the main server unless the next block changes it.
		if(serverConfig >= 0) {
			AdminSetServerConfigs.ServerConfig serverConfigPackage = AdminSetServerConfigs.getServerConfig(serverConfig);
			DefaultOptions.URL_SERVER_TIER_WALL = DefaultOptions.URL_SERVER_TIER = serverConfigPackage.getServerTier();
			DefaultOptions.URL_RELEASE_WALL = DefaultOptions.URL_RELEASE = serverConfigPackage.getRelease();
			DefaultOptions.USE_CLIENT_METADATA = serverConfigPackage.useClientMetaData();
			DefaultOptions.JSON_NONCE = serverConfigPackage.jsonNonce();
			DefaultOptions.USE_HTTPS = serverConfigPackage.useHttps();
			DefaultOptions.WALL_HTTPS = DefaultOptions.USE_HTTPS;
		} else {
			DefaultOptions.URL_SERVER_TIER = "p";
			DefaultOptions.URL_SERVER_TIER_WALL = "p";
			DefaultOptions.URL_RELEASE = "r6";
			DefaultOptions.URL_RELEASE_WALL = "r6";
			DefaultOptions.USE_CLIENT_METADATA = true;
			DefaultOptions.JSON_NONCE = true;
			DefaultOptions.USE_HTTPS = true;
			DefaultOptions.WALL_HTTPS = true;
		}

		// The wall can point at a different config on its own; a negative value keeps what the
		// block above set. For example, main index 0 and wall index 2 give the main fields from
		// config 0 and the wall tier, release and HTTPS flag from config 2, while client metadata
		// and nonce stay from config 0.
		int serverConfigWall = AndroidGuiStorageHandler.instance().getServerConfigWall();
		if(serverConfigWall >= 0) {
			AdminSetServerConfigs.ServerConfig serverConfigPackage = AdminSetServerConfigs.getServerConfig(serverConfigWall);
			DefaultOptions.URL_SERVER_TIER_WALL = serverConfigPackage.getServerTier();
			DefaultOptions.URL_RELEASE_WALL = serverConfigPackage.getRelease();
			DefaultOptions.WALL_HTTPS = serverConfigPackage.useHttps();
		}

		((StringProvider)StringProvider.instance()).recomputeUrls(DefaultOptions.LANGUAGE);

		/*** Reconfigure Credentials */
		AndroidSettings.USE_FAKE_CREDENTIALS = AndroidGuiStorageHandler.instance().useFakeCredentials();

		/*** Reconfigure connectiviy */
		if (AndroidGuiStorageHandler.instance().getConnectionMode() == 1) {
			// Mode 1 changes only the lookup port. Mode 2 also turns off protocol switching and
			// fixes the initial protocol mode. Any other value leaves these settings as they were.
			DefaultOptions.LOOKUP_PORT = 31010;
		} else if (AndroidGuiStorageHandler.instance().getConnectionMode() == 2){

			// use http only, without switching protocols
			ClientConstants.switchProtocolsInCaseOfProblem = false;
			ClientConstants.initialProtocolMode = 1;
			DefaultOptions.LOOKUP_PORT = 80;
			Logger.log("[BackgroundClient] using http-injection", "st");

		}

	}

	public static byte getAwakeState() {
		return awakeState;
	}

	/**
	 * Writes the same static field that updateScreenState changes, so the value set here is what
	 * getMinimalAwakeState reports until the next screen change.
	 */
	public static void setAwakeState(byte nuAwakeState) {
		awakeState = nuAwakeState;
	}

	@Override
	public boolean demandsGPS(Context ctx) {

		if ((ctx != null)) {
			// GPS is wanted only while the GUI is in the foreground and the current GPS profile is
			// above zero; a null context returns false without consulting GPSControl.
			return ((foreground) && (GPSControl.instance().getCurrentProfile(ctx) > 0));
		} else {
			return false;
		}

	}

	/***
	 * Just takes over the awake state.
	 */
	@Override
	public byte getMinimalAwakeState() {
		return awakeState;
	}

	/***
	 * Updates the awake state after the screen was switched on or off.
	 * Screen on lowers the state to at most 1, screen off sets it to 2.
	 * @param nowOn whether the screen is now on
	 * @return <code>true</code>, if the awake state changed.
	 */
	@Override
	public boolean updateScreenState(boolean nowOn) {

		byte oldAwakeState = awakeState;

		byte nuState;

		if (nowOn) {
			// Turning the screen on never raises the state. For example, state 2 becomes min(2, 1)
			// = 1 and the method returns true, while state 0 stays 0 and it returns false.
			nuState = (byte)Math.min(awakeState, 1);
		} else {
			nuState = (byte)2;
		}

		// Compared before the assignment below, because afterwards awakeState always equals
		// nuState.
		boolean changed = nuState != awakeState;

		awakeState = nuState;

		return changed;
	}

}
