/*
 * Declares the numeric keys for localized UI strings, service URLs and languages, plus methods to
 * read a string, read a URL and override one string for one language. String keys are shorts below
 * STRINGS_COUNT, URL keys are bytes below URLS_COUNT, and language keys are shorts from 0 to 2.
 * The three sets are separate, so equal numbers in different sets do not clash. Within each set
 * the values are distinct but not contiguous and not declared in numeric order. A new key
 * therefore needs a number checked against the whole list, and the matching count must be raised
 * if the new key goes past the top.
 */
package com.valtevo.me.client_modules.shared.gui;

public interface IStringProvider {
	
	/**
	 * 204 is the highest string key, 203 for STRING_FAVORITES, plus one. It bounds the key range
	 * rather than counting declared keys, because several numbers, such as 6 to 9, are unused.
	 */
	public static final int STRINGS_COUNT = 204;
	
	/**
	 * Language keys go in the langKey parameter of override. They share the values 0 to 2 with
	 * string keys without conflict because they are a separate parameter.
	 */
	public static final short LANGUAGE_KEY_ENGLISH = 0;
	
	public static final short LANGUAGE_KEY_CHINESE_TRADITIONAL = 1;
	
	public static final short LANGUAGE_KEY_GERMAN = 2;
	
	/**
	 * Menu keys start at 0 and run through 5, after which 6 to 9 are unused.
	 */
	public static final short STRING_MENU_OFF = 0;	
		
	public static final short STRING_MENU_SERVICES = 1;
	
	public static final short STRING_MENU_ACTIVATE = 2;
	
	public static final short STRING_MENU_HELP = 3;
	
	public static final short STRING_MENU_IMPRESSUM = 4;
	
	public static final short STRING_MENU_REARRANGE_SERVICE = 5;

	/**
	 * 11 and 12 here and 13 below continue the menu range, and 14 to 17 are unused before 18.
	 */
	public final static short STRING_MENU_ZOOM_IN = 11;
	
	public final static short STRING_MENU_ZOOM_OUT = 12;

	public static final short STRING_MENU_ADD = 13;

	public static final short STRING_MENU_CONFIGURE_SERVICE = 18;	
	
	/**
	 * Declared after 18 but fills the gap between 5 and 11; only the value identifies a key, so
	 * declaration order has no effect.
	 */
	public final static short STRING_MENU_BACK = 10;
	
	/**
	 * Keys 19 to 31 form one contiguous run, and 32 to 39 are unused after it.
	 */
	public static final short STRING_DIALOG_TITLE_RATE = 19;
	
	public static final short STRING_DIALOG_TITLE_BUSY = 20;
	
	public static final short STRING_NOTIFICATION_CLIENT_IS_ACTIVE = 21;
	
	public static final short STRING_DIALOG_SHUTTING_DOWN = 22;
	
	public static final short STRING_CURRENTLY_NO_EVENTS = 23;
	
	public static final short STRING_EVENT_HAS_NO_POSITION = 24;
	
	public static final short STRING_ENTER_CHAT = 25;
	
	public static final short STRING_SHOW_DETAILS = 26;
	
	public static final short STRING_CALL = 27;
	
	public static final short STRING_SEND_SMS = 28;
	
	public static final short STRING_SHOW_ON_MAP = 29;
	
	public static final short STRING_SEND_EVENT = 30;
	
	public static final short STRING_SELECT_ACTION = 31;
	
	/**
	 * The five unit names take 40 to 44 consecutively, and 45 to 50 are unused.
	 */
	public static final short STRING_METER = 40;
	public static final short STRING_KILOMETER = 41;
	public static final short STRING_FEET = 42;
	public static final short STRING_YARD = 43;
	public static final short STRING_MILES = 44;

	/**
	 * 52 is declared before 51; both are in use, and the order in the file does not matter.
	 */
	public static final short STRING_COLLECTING_INFO = 52;
	
	public static final short STRING_WITHIN = 51;
	
	public static final short STRING_ERROR_NO_CONNECTION = 53;
	
	public static final short STRING_CLOSER_THAN = 54;
	
	/**
	 * The initialisation keys take 55 to 58 consecutively.
	 */
	public static final short STRING_INIT_PRE_POSITION = 55;
	
	public static final short STRING_INIT_PRE_CREDENTIALS = 56;
	
	public static final short STRING_INIT_PRE_DASHBOARD = 57;
	
	public static final short STRING_INIT_PRE_CONTENT = 58;
	
	public static final short STRING_DIALOG_TITLE_QUICK_TIP = 59;	
	
	/**
	 * The quick-tip keys cover 60 to 66, with 63 declared after 66.
	 */
	public static final short STRING_QUICKTIP_MAIN_DECK = 60; 
	
	public static final short STRING_QUICKTIP_FLIP_LIST_SCREEN = 61;
	
	public static final short STRING_QUICKTIP_SERVICES_SCREEN = 62;
	
	public static final short STRING_QUICKTIP_BACK_TO_REAL = 64;
	
	public static final short STRING_QUICKTIP_FIRST_FAVORITE = 65;
	
	public static final short STRING_QUICKTIP_FIRST_FAKE_POSITION_SET = 66;
	
	public static final short STRING_QUICKTIP_MAP_SCREEN = 63;
	
	/**
	 * The service-mode keys take 67 to 70, and 72 stays unused between STRING_OFFLINE and
	 * STRING_EULA_TITLE.
	 */
	public static final short STRING_SERVICE_MODE_RING = 67;
	
	public static final short STRING_SERVICE_MODE_VIBRATE = 68;
	
	public static final short STRING_SERVICE_MODE_SILENT = 69;
	
	public static final short STRING_SERVICE_MODE_OFF = 70;
	
	public static final short STRING_OFFLINE = 71;
	
	public static final short STRING_EULA_TITLE = 73;
	public static final short STRING_EULA_ACCEPT = 74;
	public static final short STRING_EULA_DECLINE = 75;
	
	/**
	 * 76 is unused before this group, which then runs from 77 to 84; 85 is unused after it.
	 */
	public static final short STRING_GPS_OFF_DIALOG_MESSAGE = 77;
	public static final short STRING_GPS_OFF_DIALOG_TITLE = 78;
	public static final short STRING_GPS_ONLY_IN_FOREGROUND = 79;
	public static final short STRING_GPS_IS_OFF = 80;
	public static final short STRING_GPS_IS_SET_LOW = 81;
	public static final short STRING_GPS_IS_SET_MEDIUM = 82;
	public static final short STRING_GPS_IS_SET_HIGH = 83;
	public static final short STRING_MAP_LOADING_MESSAGE_HEADER = 84;
	
	/**
	 * 87 to 91 and 94 to 95 are unused. 92 and 93 belong to STRING_VIEW_ON_MAP and
	 * STRING_RUNNING_IN_BACKGROUND_TITLE, which are declared much further down, so both must be
	 * checked before either gap is reused.
	 */
	public static final short STRING_ADD_CHANNEL_NAME = 86;
	
	/**
	 * From 96 up to 185, every number is taken, so no key in that span can be added without
	 * choosing a value outside it.
	 */
	public static final short STRING_FEATURED_CHANNELS = 96;
	
	public static final short STRING_SHOP_CATALOG = 97;
	public static final short STRING_HERE_COLON = 98;
	public static final short STRING_SEARCH = 99;
	public static final short STRING_SHOP_MY_CHANNELS = 100;
	
	public static final short STRING_LOADING_FEATURED_CHANNELS = 101;
	public static final short STRING_SHOP_LOADING_CHANNELS = 102;
	public static final short STRING_SHOP_NO_CHANNELS_FOUND = 103;
	
	public static final short STRING_SHOP_SUBSCRIBE_NOW = 104;
	public static final short STRING_SHOP_BUY_NOW = 105;
	public static final short STRING_SHOP_UNSUBSCRIBE_NOW = 106;
	public static final short STRING_SHOP_SEARCH_HINT = 107;
	
	public static final short STRING_SHOP_FREE = 108;
	public static final short STRING_SHOP_ALREADY_BOUGHT = 109;
	public static final short STRING_SHOP_NO_COMMENTS_YET = 110;
	
	public static final short STRING_SHOP_SORT_POPULARITY = 111;
	public static final short STRING_SHOP_SORT_AGE = 112;
	
	public static final short STRING_SHOP_RATINGS = 113;
	public static final short STRING_NO_FAVORITES_YET = 114;
	public static final short STRING_MAP_MODE = 115;	
	public static final short STRING_NAVIGATE_THERE = 116;
	public static final short STRING_MY_LOCATION = 117;
	public static final short STRING_MY_PROFILE = 118;
	
	public static final short STRING_SHOP_SUBCHANNELS_HEADLINE = 119;
	
	public static final short STRING_GET_MORE = 120; 
	
	public static final short STRING_RETURN_TO_REAL_POSITION = 121;
	public static final short STRING_GOTO = 122;
	
	public static final short STRING_MAP_SEARCH_HINT = 123;
	public static final short STRING_ERROR_NO_SEARCH_RESULTS = 124;
	public static final short STRING_RESULTS_FOR = 125;
		
	public static final short STRING_ERROR_SEARCH_NO_CONNECTION = 126;
	public static final short STRING_ERROR_DIALOG_SEARCH_FAILED = 127;
	
	public static final short STRING_SEARCHING = 128;	
	
	/**
	 * 129 to 138 continue the unbroken run, so a lookup anywhere from 96 to 185 always names a
	 * declared key.
	 */
	public static final short STRING_PICK_YOUR_VIRTUAL_POSITION = 129;
	public static final short STRING_SWITCH_ADS_OFF = 130;
	public static final short STRING_SWITCH_ADS_ON = 131;
	
	public static final short STRING_CANNOT_ACCESS_YOUR_LOCATION = 132;

	public static final short STRING_MANAGE_POSITION_SOURCES = 133;
	public static final short STRING_POSSIBLE_HTTP_PROBLEM = 134;
	public static final short STRING_MANAGE_CONNECTION_SETTINGS = 135;
	
	public static final short STRING_POSSIBLE_SOCKET_PROBLEM = 136;
	public static final short STRING_POSITION_SET_CONFIRMATION_1 = 137;
	public static final short STRING_POSITION_SET_CONFIRMATION_2 = 138;
	
	public static final short STRING_MAP_MODE_NORMAL = 139;
	public static final short STRING_MAP_MODE_SATELITE = 140;
	public static final short STRING_MAP_MODE_TRAFFIC = 141;
	
	public static final short STRING_SERVER_OVERLOAD = 142;
	
	public static final short STRING_MENU_MENU = 143;
	public static final short STRING_MENU_ACTIONS = 144;
	public static final short STRING_WLAN = 145;
	
	public static final short STRING_BUTTON_WLAN_ACCEPT = 146;
	public static final short STRING_BUTTON_GPS_ONLY = 147;
	
	public static final short STRING_POSITIONING = 148;
	
	/**
	 * The widget keys take 149 to 155 consecutively, followed without a gap by 156 to 160.
	 */
	public static final short STRING_WIDGET_APP_IS_OFF = 149;	
	public static final short STRING_WIDGET_SELECT_CHANNEL_LABEL = 150;	
	public static final short STRING_WIDGET_NO_CHANNELS_FOUND = 151;
	public static final short STRING_WIDGET_CONNECTION_PROBLEM = 152;	
	public static final short STRING_WIDGET_NO_EVENTS = 153;
	public static final short STRING_WIDGET_SERVICE_MISSING = 154;
	public static final short STRING_WIDGET_CLICK_TO_CONFIG = 155;
	
	public static final short STRING_DONT_NEED_IT = 156;
	public static final short STRING_MISSING_CONTENT = 157;
	public static final short STRING_BAD_CONTENT = 158;
	public static final short STRING_DONT_WANT_TO_TELL = 159;
	public static final short STRING_RESET = 160;
	
	public static final short STRING_STREET_VIEW = 161;
	public static final short STRING_POSITION = 162;
	
	public static final short STRING_WLAN_POS_DESC = 163;
	public static final short STRING_GPS_NOT_AVAILABLE_IPHONE = 164;
	public static final short STRING_GPS_NOT_AVAILABLE_IPOD = 165;
	
	/**
	 * 166 to 185 continue the run without gaps, ending at STRING_ALSO_POST_TO_WALL.
	 */
	public static final short STRING_DIALOG_TITLE_FACEBOOK_LOGIN = 166;
	public static final short STRING_LOG_IN_SUCCESSFUL = 167;
	public static final short STRING_STILL_LOGGED_IN = 168;
	
	public static final short STRING_MENU_LOG_OUT = 169;
	public static final short STRING_MENU_LOG_IN = 170;
	
	public static final short STRING_LOG_OUT_SUCCESSFUL = 171;
	
	public static final short STRING_DONE = 172;
	public static final short STRING_FB_CONNECTION_TERMINATED = 173;
	
	public static final short STRING_NOT_LOGGED_IN_YET = 174;
	public static final short STRING_DIALOG_TITLE_LOGIN_SELECT = 175;
	
	public static final short STRING_VALTEVO_LOGIN_TITLE = 176;
	public static final short STRING_VALTEVO_LOGIN_DESCRIPTION = 177;
	
	public static final short STRING_FB_LOGIN_TITLE = 178;
	public static final short STRING_FB_LOGIN_DESCRIPTION = 179;
	
	public static final short STRING_SUBMIT = 180;	
	
	public static final short STRING_PRESS_TO_FBLOGIN = 181;	
	public static final short STRING_DIALOG_TITLE_ENTER_COMMENT = 182;
	
	public static final short STRING_YOUR_COMMENT = 183;
	public static final short STRING_WRITE_COMMENT = 184;
	
	public static final short STRING_ALSO_POST_TO_WALL = 185;	
	/**
	 * The value 92 is declared here among the 180s but belongs to the gap region below 96, and 186
	 * is left unused.
	 */
	public static final short STRING_VIEW_ON_MAP = 92;
	
	/**
	 * 187 to 196 are consecutive.
	 */
	public static final short STRING_EULA_TEXT = 187;	
	public static final short STRING_NICKNAME = 188;
	
	public static final short STRING_DIALOG_TITLE_ENTER_NICKNAME = 189;
	
	public final static short STRING_EMAIL_SUBJECT_PREFIX = 190;
	
	public final static short STRING_EMAIL_TEXT_PRE_CONTENT = 191;
	public final static short STRING_EMAIL_TEXT_POST_CONTENT = 192;
	
	public final static short STRING_MANDATORY_FIELD_HINT = 193;
	
	public final static short STRING_DIALOG_TITLE_PICTURE_SOURCE_SELECT = 194;
	public final static short STRING_PICTURE_FROM_CAMERA = 195;
	public final static short STRING_PICTURE_FROM_GALLERY = 196;
	
	/**
	 * 93 is declared here, and 197 is unused.
	 */
	public final static short STRING_RUNNING_IN_BACKGROUND_TITLE = 93;
	
	public final static short STRING_NO_COMMENTS = 198;
	public final static short STRING_MAP_MODE_HYBRID = 199;

	public final static short STRING_OPEN_WALL_PAGE = 200;
	public final static short STRING_NO_MORE_PROMO_INFO = 201;
	public final static short STRING_ERROR_NO_SEARCH_RESULTS_TITLE = 202;
	/**
	 * The highest string key; STRINGS_COUNT has to stay above it, and a key at 204 or higher would
	 * need the count raised.
	 */
	public final static short STRING_FAVORITES = 203;
	
	/**
	 * The parameters are a language key, a string key and the text, in that order. Both keys are
	 * short, so swapping them still compiles and is not caught by the type system.
	 */
	public void override(short langKey, short key, String stringOverride);
	
	/**
	 * Java does not narrow int arguments in method calls, so a caller must pass one of the short
	 * constants or cast; a bare int literal such as 5 does not compile here.
	 */
	public String getString (short key);
	
	/**
	 * URL keys are bytes, so the same rule applies: pass the byte constants below or cast
	 * explicitly.
	 */
	public String getURL(byte key);

	/**
	 * The help-page URLs take 0 to 4.
	 */
	public static final byte URL_HELP_OVERVIEW = 0;
	public static final byte URL_HELP_FLIPLIST = 1;
	public static final byte URL_HELP_SERVICES = 2;
	public static final byte URL_HELP_RESULT_LIST = 3;
	public static final byte URL_HELP_CHANNEL_MAP = 4;
	
	public static final byte URL_ACTIVATION = 5;
	
	public static final byte URL_UPDATE_CHECK_URL = 6;
	
	/**
	 * 7 to 13 continue without gaps from 5 and 6 above.
	 */
	public static final byte URL_MIDDLEWARE = 7;
	public static final byte URL_MIDDLEWARE_SECURE = 8;
	public static final byte URL_SERVICE_META_DATA = 9;
	public static final byte URL_CREATE_CREDENTIALS = 10;
	public static final byte URL_EMAIL_SERVLET = 11;
	public static final byte URL_NONCE_CREATION = 12;
	public static final byte URL_STATIC_MAP_SOURCE = 13;
	
	/**
	 * 14 and 15 are the free-text and reverse geocoder URLs that GatewayGeocoder appends its query
	 * parameters to.
	 */
	public final static byte URL_GATEWAY_GEOCODER = 14;
	
	public static final byte URL_GATEWAY_REVERSE_GEOCODER = 15;
	
	public static final byte URL_LOOKUP = 16;
	public static final byte URL_SOCIAL_FETCH_CHECKIN_ATTENDANCES = 17;
	public static final byte URL_SOCIAL_CHECKIN = 18;
	public static final byte URL_SOCIAL_ATTEND = 19;

    public static final byte URL_CELLID_CODE = 20;
	public static final byte URL_GOOGLE_MAPS_SITE = 21;
	
	/**
	 * 22 to 30 run consecutively.
	 */
	public final static byte URL_INTERN_REGISTER = 22;
	
	public final static byte URL_INTERN_SHOP_LIST = 23;
	public final static byte URL_INTERN_SHOP_SEARCH = 24;
	public final static byte URL_INTERN_SHOP_SEARCHSUGGESTIONS = 25;
	public final static byte URL_INTERN_SHOP_DETAIL = 26;
	
	public final static byte URL_INTERN_SHOP_RATINGS = 27;
	
	public final static byte URL_INTERN_SHOP_SUBSCRIBE = 28;
	public final static byte URL_INTERN_SHOP_UNSUBSCRIBE = 29;	
	
	public final static byte URL_INTERN_SHOP_UPDATE_RATING = 30;
	
	/**
	 * 33, 32 and 31 are declared in reverse order, and all three are in use.
	 */
	public final static byte URL_INTERN_SHOP_REPORT_SPAM = 33;
	
	public final static byte URL_INTERN_SHOP_LISTMY = 32;
	
	public final static byte URL_INTERN_SHOP_MORE_COMMENTS = 31;
	
	/**
	 * 34 to 37 are consecutive, and 38 and 39 are unused.
	 */
	public final static byte URL_LOCATION_ERROR_NOT_ALLOWED = 34;
	public final static byte URL_LOCATION_ERROR_NOT_ACTIVATED = 35;
	public final static byte URL_CLIENT_META_DATA = 36;
	public final static byte URL_PULL_STRING = 37;
	
	/**
	 * 40 to 49 run without gaps, up to URL_FETCH_APP_ID.
	 */
	public final static byte URL_SOCIAL_FETCH_INFO = 40;
	public final static byte URL_SOCIAL_LIKE = 41;
	public final static byte URL_SOCIAL_COMMENT = 42;
	public final static byte URL_SOCIAL_CONTACTS = 43;
	public final static byte URL_SOCIAL_MARK_AS_SPAM = 44;
	public final static byte URL_USER_PROFILE_PAGE = 45;
	
	public final static byte URL_SOCIAL_FETCH_FRIEND_CHECKINS = 46;
	public final static byte URL_GOOGLE_MAPS_SPOT_PREFIX = 47;
	
	public final static byte URL_ADD_PREVIEW_KEY = 48;
	public final static byte URL_FETCH_APP_ID = 49;
	
	/**
	 * 50 is the highest URL key, 49, plus one. Byte keys can reach 127 before a wider type would
	 * be needed.
	 */
	public final static int URLS_COUNT = 50;
		
}
