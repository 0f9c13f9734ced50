package com.valtevo.me.client_modules.shared;

/**
 * This class contains default options for the plugin. Some of them
 * are application controlled,  some of them are TraX protocol relevant,
 * others are switches for the behaviour of the GUI.
 *
 */
public class DefaultOptions {
	
	/**
	 * Holds only static settings and is never instantiated.
	 */
	private DefaultOptions() { }

	/**
	 * Development switch for counting the listeners on channels.
	 */
	public final static boolean DEBUG_COUNT_LISTENERS = false;
	
	/** delay in ms before removing favorites */
	public final static int REMOVE_FAVORITE_DELAY = 2000;
	
	/** build number of the core */
	public final static int BUILD_NUMBER_CORE = 420;

	/** build number of the GUI */
	public static String BUILD_NUMBER_GUI = "?";

	/**
	 * If true, client metadata (device information) is reported to the server.
	 */
	public static boolean USE_CLIENT_METADATA = true;

	/**
	 * If true, the nonce is requested in JSON format.
	 * For older versions of servlets, set this to false!
	 */
	public static boolean JSON_NONCE = true;
	
	/**
	 * If true, the plugin uses HTTPS connections by default
	 */
	public static boolean USE_HTTPS = true;


	// PARA_CHANNEL defaults
	public static boolean PARA_CHANNEL_RECENTLY_ACTIVATED = false;
	
	public static boolean PARA_CHANNEL_RECENTLY_SHOW_ON_MAINDECK = false;
	
	public static boolean PARA_CHANNEL_HISTORY_ACTIVATED = true;
	
	/**
	 * These arrays are shared and mutable: writing an element changes the default for every later
	 * reader, because each field holds a single array instance.
	 */
	public static byte[] PARA_CHANNEL_RECENTLY_INITIAL_SORTING_PRIORITIES = new byte[] {-2, -1};
	
	/**
	 * At most 40 entries.
	 */
	public static int PARA_CHANNEL_RECENTLY_MAX_SIZE = 40; // 40 channels max
	
	public static boolean PARA_CHANNEL_RECENTLY_ADAPT_EVENT_PICTURE = true;
	
	public static byte[] PARA_CHANNEL_KEEP_LOCKS = new byte[] {1};
	
	public static byte[] PARA_CHANNEL_KEEP_INITIAL_SORTING_PRIORITIES = new byte[] {-2, -1};
	
	public static boolean PARA_CHANNEL_KEEP_SHOW_ON_MAINDECK = false;


	/**
	 * A final boolean is a compile-time constant, so code that branches on it is fixed when that
	 * code is compiled, and it cannot be switched at run time.
	 */
	public final static boolean ADD_FACEBOOK_BLOCK = true;
	
	/**
	 * Build Version
	 */
	public static int VERSION = 300;

	/** Port for the lookup server */
	public static int LOOKUP_PORT = 443;
	
	/**
	 * delays in ms for the sleep mode levels
	 */
	public static int[] SLEEP_MODE_DELAYS = new int[] { 1100, 120000, 300000};
	
	/**
	 * positioning priorities for the awake and the sleeping state
	 */
	public static byte[] POSITIONING_PRIORITIES_NON_SLEEPING = new byte[] { 0, 2};
	/**
	 * Same content as the sleeping variant. It differs from the awake default only by lacking the
	 * 0 entry.
	 */
	public static byte[] POSITIONING_PRIORITIES_NON_SLEEPING_NO_GPS = new byte[] { 2};
	public static byte[] POSITIONING_PRIORITIES_SLEEPING = new byte[] { 2};
	
	/** Time to show Error warning */
	public static int TIME_TO_SHOW_MISSING_LOCATION_WARNING = 10000;
	/**
	 * Warning delays in ms, like the location one: 20000 is 20 s for HTTP and 15000 is 15 s for
	 * TraX.
	 */
	public static int TIME_TO_SHOW_MISSING_HTTP_CONNECTION_WARNING = 20000;
	public static int TIME_TO_SHOW_MISSING_TRAX_CONNECTION_WARNING = 15000;
	
	/** Maximum Picture byte size */
	public static int PICTURE_MAX_BYTES = 256000;
	/** Default maximum Picture width */
	public static int PIC_DEFAULT_MAX_WIDTH  = 1280;
	/** Default maximum Picture height */
	public static int PIC_DEFAULT_MAX_HEIGHT = 1280;
	
	/**
	 * boolean describing what channels start as after getting a
	 * subscription for the first time
	 */
	public static boolean CHANNELS_START_AS_INACTIVE = false;
	
	/**
	 * If true, the complete SHOP_ALL list is stored
	 */
	public static boolean STORE_SHOP_ALL_LIST = false;

	/**
	 * If true, shop channels are sorted lexicographically.
	 */
	public static boolean USE_LEXICOGRAPHIC_SHOP_CHANNEL_SORTING = false;
	
	/**
	 * boolean showing if shop service shall add placeholder icons
	 */
	public static boolean SHOP_INSERT_PLACEHOLDER = true;
	
	public static boolean PRELOAD_SERVICE_ICONS = true;

	/**
	 * maximum size of SHOP channel list to be processed at once
	 * in the Shop Service
	 */
	public static int SHOP_ALL_LIST_REQUEST_SIZE = 25;
	
	/**
	 * false prevents any facebook interaction in this building
	 */
	public static boolean ACTIVATE_FACEBOOK_MODULE = true;

	/**
	 * If false, the FB check-in mechanism won't be activated.
	 */
	public static boolean ACTIVATE_CHECKINS = true;
	
	/**
	 * If false, the system doesn't create the "FRIENDS CHECKINS" channel.
	 */
	public static boolean ACTIVATE_FRIENDS_CHECKINS_CHANNEL = true;

	/**
	 * If true, the FB stored user token is url encoded 
	 */
	public static boolean URL_ENCODE_ACCESS_TOKEN = false;

	/**
	 * maximum distance for check-ins
	 */
	public static double MAX_CHECKIN_DISTANCE = 2500;   // meters
	
	public static boolean USE_FAKE_POSITION_FOR_CHECKIN = false; 

	/**
	 * If true, analytics are activated.
	 */
	public static boolean ACTIVATE_ANALYTICS = true;
	

	
	/**
	 * Deprecated! Values are kept in sync with the string provider.
	 *
	 * Application URL part specifying the server.
	 **/ 
	public final static String URL_APPLICATION   = "aq";

	/**
	 * Final String constants are inlined into the classes that use them, so a changed value takes
	 * effect only where those classes are recompiled.
	 */
	public final static String URL_WWW			= "ww";
	public final static String URL_SHOP			= "st";
	public final static String URL_MIDDLE_WARE	= "mw";
	public final static String URL_LOOKUP			= "lu";
	public final static String URL_GRAFFITI		= "gr";
	public final static String URL_DOWNLOAD		= "dl";

	/**
	 * Deprecated! Values are kept in sync with the string provider.
	 *
	 * Application URL part specifying the server tier.
	 */
	public static String URL_SERVER_TIER   = "p";
	
	/**
	 * Deprecated! Values are kept in sync with the string provider.
	 *
	 * Application URL part specifying the release.
	 */
	public static String URL_RELEASE       = "r6";

	/**
	 *  Deprecated! Values are kept in sync with the string provider.
	 */
	public static String URL_SERVER_TIER_WALL   = "p";

	/**
	 *  Deprecated! Values are kept in sync with the string provider.
	 */
	public static String URL_RELEASE_WALL       = "r6";

	/**
	 * If true, the core uses HTTPS connection for wall communication
	 */	
	public static boolean WALL_HTTPS = true;
	
	
	/** default parameters for branding */
	public static String  APP_ID_DISTINGUISHER = "droid";
	
	/** tracker tool tag for analytics */
	public static String TRACKING_TAG = "";

	/** branding */
	public static String BRANDING = "sol2";
	
		
	/** brand name for URL generation */
	public static String BRAND_NAME = "Social Location";

	/** some brand specific microsite as generic wall view, if needed */
	public static String BRAND_LINK_URL = "http://www.brand.example/";
	
	/** domain of the brand */
	public static String BRAND_DOMAIN =".brand.example";
	
	/** Needed for communication and validation of Facebook user session*/
	public static String BRAND_FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/*
	 * PackageName needed by other apps to correctly invoke it
	 */
	public static String PACKAGE_NAME = "com.valtevo.me.client_modules.";
	
	/**
	 * subscribed channels that are related to updates
	 */
	public static long[] UPDATE_SUBSCRIPTIONS = new long[] { };

	/** Skyhook user name */
	public final static String SKYHOOK_USERNAME                  = "your-skyhook-username";

	/** Skyhook realm */
	public final static String SKYHOOK_REALM                  = "brand.example";

	/**
	 * Unlike the fields above, this is final and cannot be changed at run time.
	 */
	public final static float SHOP_INVALIDATE_DISTANCE = 25000;

	/**
	 * period in ms for checking the connectivity
	 */
	public final static int CONNECTIVITY_CHECK_PERIODICITY = 5*1000;  // ms

	/**
	 * time in ms after which the core should stop trying to reach a possible data connection.
	 */
	public final static int CONNECTIVITY_TIMEOUT = 30*1000;  // ms
	/**
	 * Capacity is counted in messages, not bytes.
	 */
	public final static int QUEUES_SIZE = 1500;  // messages
	
	
	/** default language key */ 
	public static short LANGUAGE = 0;	

	/** default language code 
	 * ISO 639-1 alpha-2 **/
	public static String LANGUAGE_CODE = "en";
	
	/** default country code 
	 * ISO 3166-1 **/
	public static String COUNTRY_CODE = "us";
	
	/** switch between metric and imperial units */ 
	public static boolean USE_METRIC_SYSTEM = false;

}
