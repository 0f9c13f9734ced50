/*
 * Ties the TraX client to the screens. TraXListener turns the session's position fixes, status
 * changes, dashboard fields and channel updates into changes of the shared PluginStatus, the
 * content controller and the listener vectors. The listener vectors outlive each run and are
 * replayed onto every new content controller, so screens may subscribe at any time. Life-cycle and
 * sleep changes run under the instance's lock, while readers copy contentController into a local
 * and treat null as a stopped engine. The jobs of a run, such as the status check, the sleep steps
 * and content storing, go onto the TraX client's single core thread.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.gui.IActionIconProvider;
import com.valtevo.me.client_modules.shared.gui.IAnalyticsReporter;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.IRegistrationListener;
import com.valtevo.me.client_modules.shared.gui.IStringCache;
import com.valtevo.me.client_modules.shared.gui.ISynchingListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventSortingListener;
import com.valtevo.me.client_modules.shared.gui.content.IPartneringProgram;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.client_modules.shared.geocoding.GatewayGeocoder;
import com.valtevo.me.client_modules.shared.geocoding.LocationStringCache;
import com.valtevo.me.client_modules.shared.geocoding.ReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.geocoding.ShortUrlCache;
import com.valtevo.me.client_modules.shared.gui.IShortUrlCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringCache;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.client_modules.shared.gui.social.ISocialErrorNotifier;
import com.valtevo.me.client_modules.shared.social.SocialController;
import com.valtevo.me.client_modules.shared.shop.ShopController;
import com.valtevo.me.client_modules.shared.string_cache.StringCache;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.EMailAction;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.events.UrlAction;
import com.valtevo.trax.client.IPlatformHandler;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.ITraXClientListener;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.io.logging.TraXLogListener;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.client_modules.shared.input_form.InputForm;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The plugin's engine. One instance per process; instance() works before init, so screens may
 * register their listeners and read the status while the backend service is still starting.
 * init (called by ValtevoService when it starts) wires the parts: the TraX session, the content
 * controller, the nonce provider, client metadata, the string cache, the update check, pictures,
 * action icons and the stored settings. shutDown stops them again; a later init starts anew.
 */
public class PushPluginController implements IPluginController {

	/** The dashboard field that carries the transaction id of the client metadata. */
	public static final short FIELD_CLIENT_METADATA = 11;

	/**
	 * StatusChecker runs at this period, so a missing-position or missing-connection warning shows
	 * at most about a second after its threshold passes.
	 */
	private static final int STATUS_CHECK_MILLIS = 1000;
	/**
	 * Handed to StringProvider.setPlatformString in every init.
	 */
	private static final String PLATFORM = "android";

	/**
	 * Created once by instance() and never cleared, so every shutDown and init cycle works on the
	 * same object with the same listeners and parts.
	 */
	private static PushPluginController theInstance = null;

	/**
	 * One object for the whole process: getCurrentStatus and every listener get this same
	 * reference, so they see later changes through it.
	 */
	private final PluginStatus status = new PluginStatus();
	private final Vector statusListeners = new Vector();
	private final Vector positionListeners = new Vector();
	private final Vector internalLocationListeners = new Vector();
	/**
	 * A single extra listener, replaced by setPositionUpdateListener and told after the listeners
	 * in the vector.
	 */
	private IPositionUpdateListener positionUpdateListener = null;
	/** Listeners of the content, kept across engine restarts: {listener, service or null}. */
	private final Vector serviceListeners = new Vector();
	/**
	 * Entries are {listener, service or null}, matched by listener identity; adding a listener
	 * again replaces its service. sortingListeners below uses the same entry form.
	 */
	private final Vector eventListeners = new Vector();
	private final Vector sortingListeners = new Vector();
	private final Vector synchingListeners = new Vector();
	/** Awake locks (bits) of services that must stay active while the engine sleeps, by service id. */
	private final Hashtable awakeLocks = new Hashtable();

	/**
	 * These parts exist once per process; each init sets them up again rather than rebuilding
	 * them.
	 */
	private final NonceProvider nonceProvider = new NonceProvider(this);
	private final ClientMetadataController clientMetadataController = new ClientMetadataController(this);
	private final MetaDataStringInterpreter metaDataStrings = new MetaDataStringInterpreter();
	private final StringCache stringCache = new StringCache(this);
	private final PictureController pictureController = new PictureController();
	private final GatewayGeocoder geoCoder = new GatewayGeocoder();
	private final LocationStringCache locationStringCache = new LocationStringCache();
	private final ReverseGeocodeCache reverseGeocodeCache = new ReverseGeocodeCache();
	private final ShortUrlCache shortUrlCache = new ShortUrlCache();
	private final AnalyticsReporter analyticsReporter = new AnalyticsReporter(this);
	private final ChannelTraverser channelTraverser = new ChannelTraverser();

	/**
	 * Set by init; null until the first init runs.
	 */
	private IPlatformFactory platform;
	private IHttpRequestor httpRequestor;
	private IStorageHandler storageHandler;
	private StorageAdapter storageAdapter;
	private TraXClient traxClient;
	private SingleCPUThread coreThread;
	/**
	 * Set by init and cleared by shutDown. Readers copy it into a local first, since shutDown may
	 * clear it while they run.
	 */
	private ValtevoMeContentController contentController;
	private NotificationController notificationController;
	/** There from the start, so screens may use it before the engine runs; a new one per run. */
	private SocialController socialController;
	/**
	 * False until the first init. shutDown and requestPushEventCompletion therefore leave the
	 * controller built before init untouched, and a second init knows it must build a fresh one.
	 */
	private boolean socialControllerUsed = false;
	private ShopController shopController;

	private String userName;
	private String password;
	private Coord fakeCoord;
	/**
	 * The last fix from the TraX client; it is kept across restarts and never replaced by the
	 * manual position.
	 */
	private Coord latestRealPosition;
	/**
	 * Sent as the alienApp parameter by registerAlienAccount.
	 */
	private String alienApp;

	/**
	 * volatile because StatusChecker and isShutDownRequested read it without the lock.
	 */
	private volatile boolean shutDownRequested = false;
	/**
	 * Taken at init; StatusChecker measures the warning thresholds from it.
	 */
	private long startTime;
	/**
	 * Never reset by init, so localize runs with a position only on the first fix of the process.
	 */
	private boolean localizedByPosition = false;
	/** The awake mode the clients ask for, and the sleep state the engine is in. */
	private byte awakeMode = 2;
	/**
	 * Starts awake at 0. Only the steps scheduled by scheduleSleepStep change it, and going deeper
	 * they move one level at a time.
	 */
	private byte sleepState = 0;
	/**
	 * Raised by each setAwakeMode. A scheduled step whose captured value no longer matches does
	 * nothing, so only the newest request proceeds.
	 */
	private int sleepGeneration = 0;
	private boolean gpsUsed = false;

	private PushPluginController() {
		// Exists before init so that getSocialController never returns null and screens can set
		// their notifier early.
		socialController = new SocialController(this);
	}

	/**
	 * Synchronized on the class, so two threads that ask first still share one instance.
	 */
	public static synchronized IPluginController instance() {
		if (theInstance == null) {
			theInstance = new PushPluginController();
		}
		return theInstance;
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Starts the engine.
	 * 
	 * @param platformFactory the platform's parts
	 * @param fakeCoord       the position to use while positioning manually, or null
	 * @param actionIcons     the icons of the event actions
	 * @param packagePictures the pictures shipped with the plugin
	 * @param alienApp        the app that hosts the plugin, or null
	 */
	public synchronized void init(IPlatformFactory platformFactory, Coord fakeCoord, Object[] actionIcons,
			IPackagePictureProvider packagePictures, String alienApp) {
		// Cleared first so that the StatusChecker and sleep steps of this run do not stop at once,
		// and so that a later shutDown runs again.
		shutDownRequested = false;
		startTime = System.currentTimeMillis();
		InfoCollector.CORE_START_TIME = startTime;
		this.platform = platformFactory;
		this.httpRequestor = platformFactory.getHttpRequestor();
		this.storageHandler = platformFactory.getStorageHandler();
		// Created before localize and loadCredentials, which both store through it.
		this.storageAdapter = new StorageAdapter(storageHandler);
		this.fakeCoord = fakeCoord;
		this.alienApp = alienApp;

		// Runs before the URL lookups below because it ends by recomputing StringProvider's URLs
		// for the language it stores.
		localize(null);
		((StringProvider) StringProvider.instance()).setPlatformString(PLATFORM);
		InfoCollector.LOOKUP_SERVER = StringProvider.instance().getURL((byte) 16);
		InfoCollector.MIDDLEWARE_SERVER = StringProvider.instance().getURL((byte) 7);

		((ActionIconProvider) ActionIconProvider.instance()).setIconSet(actionIcons);
		// Also queues the pictures that screens asked for before this run.
		pictureController.init(httpRequestor, platformFactory.getPictureFactory(), packagePictures);
		nonceProvider.init(httpRequestor);

		// Must come before the TraXClient is built, since the client takes the user name and
		// password. It may wait on a network request for a new account.
		loadCredentials();

		status.unsetAllErrors();
		status.setDataConnectionAvailable(true);
		status.setManuallyPositioning(fakeCoord != null);
		// On the first start the busy state is 1 with a progress text, which updateFirstStart
		// advances and clears once the services arrive.
		if (storageAdapter.isFirstStart()) {
			status.setBusy((byte) 1);
			status.setBusyString(StringProvider.instance().getString((short) 55));
		} else {
			status.setBusy((byte) 0);
		}

		traxClient = new TraXClient(platformFactory, StringProvider.instance().getURL((byte) 16),
				DefaultOptions.LOOKUP_PORT, userName, password, StringProvider.instance().getURL((byte) 20),
				new TraXListener());
		// Every job of this run, including the content, shop, social and cache work, is queued on
		// this one thread.
		coreThread = traxClient.getSingleCPUThread();

		contentController = new ValtevoMeContentController(this, storageHandler, coreThread);
		// the screens already open hear of the stored services too
		handContentListenersOn();
		contentController.load();
		// Built after load, on the same content controller that getMaximumAlertAllowance consults.
		notificationController = new NotificationController(contentController);
		shopController = new ShopController(this, contentController);
		// The core thread is passed for both of the shop's thread parameters.
		shopController.init(httpRequestor, storageHandler, coreThread, coreThread);
		// SocialController.init reads getSocialController(), so the field is set first.
		if (socialControllerUsed) {
			removeEventListener(socialController);
			ISocialErrorNotifier screens = socialController.getFacebookNotifier();
			socialController = new SocialController(this);
			// the open screens set their notifier on the controller before
			socialController.setSocialNotifier(screens);
		}
		socialControllerUsed = true;
		socialController.init(httpRequestor, contentController, storageHandler, coreThread);

		stringCache.init(storageHandler, httpRequestor, coreThread);
		geoCoder.init(httpRequestor);
		locationStringCache.init(geoCoder, coreThread);
		reverseGeocodeCache.init(geoCoder, coreThread);
		shortUrlCache.init(httpRequestor, coreThread);
		// Client metadata goes to two readers, the texts and the partner programs. The metadata
		// controller also listens to dashboard field FIELD_CLIENT_METADATA.
		if (DefaultOptions.USE_CLIENT_METADATA) {
			clientMetadataController.addMetaDataInterpreter(metaDataStrings);
			clientMetadataController.addMetaDataInterpreter(partnerProgramReader);
			contentController.addDashboardFieldListenerAsynch(new short[] { FIELD_CLIENT_METADATA },
					clientMetadataController);
			// Started on a thread of its own, so init returns without waiting for it.
			new Thread(new Runnable() {
				public void run() {
					clientMetadataController.init(PushPluginController.this, httpRequestor, coreThread, storageHandler);
				}
			}, "ClientMetadata").start();
		}
		coreThread.execute(new UpdateCheckJob(this, httpRequestor));
		// Runs every STATUS_CHECK_MILLIS until shutDown; after that each run returns at once.
		coreThread.addPeriodicTask(new StatusChecker(), STATUS_CHECK_MILLIS);

		traxClient.start();
		// The manual position is set after start. setPriorities with {3} is the same switch that
		// toggleManualPositioning makes, and applySleepState below leaves it alone because the
		// status already says manual.
		if (fakeCoord != null) {
			traxClient.getPositioningControl().setManualWGS84Position(fakeCoord.getLat(), fakeCoord.getLon(), 0);
			traxClient.getPositioningControl().setPriorities(new byte[] { 3 });
		}
		// Applies the sleep state carried over from the last run to the new client and to the
		// status.
		applySleepState();
		notifyStatusListeners();
	}

	/**
	 * Stops the engine: the TraX session ends and the content is stored.
	 */
	public synchronized void shutDown() {
		// Makes repeated calls harmless; only init clears the flag again.
		if (shutDownRequested) {
			return;
		}
		shutDownRequested = true;
		// Busy state 4 is announced before the slow steps below.
		status.setBusy((byte) 4);
		notifyStatusListeners();
		clientMetadataController.shutDown();
		pictureController.shutDown();
		geoCoder.shutdown();
		if (shopController != null) {
			shopController.shutDown(storageHandler);
		}
		// The controller built before the first init was never set up, so it is not shut down.
		if (socialControllerUsed) {
			socialController.shutDown();
		}
		if (contentController != null) {
			// Stored before the TraX session ends.
			contentController.store();
		}
		storageAdapter.setCleanExit(true);
		if (traxClient != null) {
			traxClient.shutDown();
		}
		// From here on, methods that copy contentController see null and act as on a stopped
		// engine: they return empty service arrays, do nothing, or give an alert allowance of 0.
		traxClient = null;
		contentController = null;
	}

	/**
	 * Stops the engine and forgets everything it stored.
	 */
	public synchronized void resetDataBaseAndShutDown() {
		// The storage reset comes after shutDown, since shutDown stores the content and would
		// otherwise write it back.
		shutDown();
		if (storageHandler != null) {
			storageHandler.reset();
		}
	}

	public boolean isShutDownRequested() {
		return shutDownRequested;
	}

	/**
	 * The account: set on the device, else stored, else a new one from the server.
	 */
	private void loadCredentials() {
		String[] preset = platform.getPresetCredentials();
		// Preset credentials are taken as they are and never stored.
		if (preset != null) {
			userName = preset[0];
			password = preset[1];
			return;
		}
		userName = storageAdapter.getUserName();
		password = storageAdapter.getPassword();
		// Only a missing or empty stored name leads to a request for a new account; a stored name
		// is used with whatever password is stored.
		if (userName == null || userName.length() == 0) {
			try {
				String url = StringProvider.instance().getURL((byte) 10) + "?device="
						+ Util.urlEncode(getDeviceString()) + "&branding="
						+ DefaultOptions.BRANDING;
				// The reply lines are joined without separators and parsed as one JSON object
				// carrying resp-succ, username and password.
				JSONObject reply = new JSONObject(join(httpRequestor.httpRequestGET(url)));
				if (reply.optBoolean("resp-succ", false)) {
					userName = reply.getString("username");
					password = reply.getString("password");
					storageAdapter.storeUserName(userName);
					storageAdapter.storePassword(password);
				} else {
					// On any failure userName stays null or empty, and the TraXClient is built
					// with it anyway.
					CoreLog.e("[PushPluginController] no account: " + reply.optString("resp-err", ""));
				}
			} catch (Exception e) {
				CoreLog.e("[PushPluginController] no account: " + e);
			}
		}
	}

	/**
	 * A null array gives the empty string.
	 */
	private static String join(String[] lines) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length; i++) {
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * Language, country and units, from the platform for the given position (null: the device's
	 * settings).
	 */
	private void localize(PositionUpdate position) {
		ILocalizationHandler lh = platform.getLocalizationHandler();
		// Without a handler the defaults and stored values stay as they were.
		if (lh == null) {
			return;
		}
		String languageCode = lh.getLanguageCode(position);
		// A null or empty code keeps the previous value, whereas the metric flag below is always
		// overwritten.
		if (languageCode != null && languageCode.length() > 0) {
			DefaultOptions.LANGUAGE_CODE = languageCode;
			storageAdapter.storeLanguage(lh.getLanguageKey(position), languageCode);
		}
		String countryCode = lh.getCountryCode(position);
		if (countryCode != null && countryCode.length() > 0) {
			DefaultOptions.COUNTRY_CODE = countryCode;
			storageAdapter.storeCountryCode(countryCode);
		}
		DefaultOptions.USE_METRIC_SYSTEM = lh.useMetricSystem(position);
		storageAdapter.storeUseMetricSystem(DefaultOptions.USE_METRIC_SYSTEM);
		((StringProvider) StringProvider.instance()).recomputeUrls(DefaultOptions.LANGUAGE);
	}

	// ------------------------------------------------------------------ the TraX session

	private class TraXListener implements ITraXClientListener {

		public void newPositionFix(PositionUpdate update) {
			handleFix(update);
		}

		public void statusChanged(TraXStatus traxStatus) {
			status.update(traxStatus);
			// A connection clears error 4 here; StatusChecker is what sets it, once its threshold
			// has passed.
			if (traxStatus.isConnected()) {
				status.setDataConnectionAvailable(true);
				status.unsetErrorCode((byte) 4);
			}
			// The first-start text may move on once the connection is there.
			updateFirstStart();
			notifyStatusListeners();
		}

		public void dashboardFieldReceived(short id, Field field) {
			// Copied to a local since shutDown may clear the field while this callback runs.
			ValtevoMeContentController cc = contentController;
			if (cc != null) {
				cc.handleDashboardField(id, field);
			}
		}

		/**
		 * Each TraX channel is one of the user's services with its events. The first one ends the
		 * wait for the channels.
		 */
		public void channelUpdated(Channel channel, ChannelItem[] delta) {
			ValtevoMeContentController cc = contentController;
			if (cc == null) {
				return;
			}
			Service updated = cc.handleChannelUpdate(channel, delta);
			if (updated != null) {
				serviceSynched(updated);
			}
			// The first channel update ends both the wait for channel metadata and the synching
			// state; later updates skip this block.
			if (status.isWaitingForChannelMetadata() || status.isSynching()) {
				status.setWaitingForChannelMetadata(false);
				status.setSynching(false);
				updateFirstStart();
				notifyStatusListeners();
			}
		}
	}

	private void handleFix(PositionUpdate update) {
		// The real fix is stored even while positioning manually.
		latestRealPosition = update.getPosition();
		InfoCollector.positionAccepted(update);
		if (!localizedByPosition) {
			localizedByPosition = true;
			// The first fix of the process localizes once by position; a later fix in another
			// country does not.
			localize(update);
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			// The content controller gets getLatestPosition, which is the manual position while
			// manual positioning is on, together with the confidence of the real fix.
			cc.setPosition(getLatestPosition(), PositionUpdateFieldManager.getConfidenceMeters(update));
		}
		updateFirstStart();
		Object[] internal;
		synchronized (internalLocationListeners) {
			internal = new Object[internalLocationListeners.size()];
			internalLocationListeners.copyInto(internal);
		}
		// Internal listeners get the raw update, while the screens below get only the resulting
		// coordinate.
		for (int i = 0; i < internal.length; i++) {
			((PositionListener) internal[i]).newPositionFix(update);
		}
		notifyPositionListeners();
	}

	private void notifyPositionListeners() {
		Coord position = getLatestPosition();
		// Before the first fix, and without a manual position, no listener is told.
		if (position == null) {
			return;
		}
		Object[] copy;
		synchronized (positionListeners) {
			copy = new Object[positionListeners.size()];
			positionListeners.copyInto(copy);
		}
		for (int i = 0; i < copy.length; i++) {
			((IPositionUpdateListener) copy[i]).handlePositionUpdate(position);
		}
		IPositionUpdateListener single = positionUpdateListener;
		if (single != null) {
			single.handlePositionUpdate(position);
		}
	}

	/**
	 * The first start is over once the services have arrived; until then the busy text tells how
	 * far it is.
	 */
	private void updateFirstStart() {
		// Only busy state 1, the first start, is advanced here.
		if (status.getBusyState() != 1) {
			return;
		}
		// Once channel metadata is no longer awaited, the first start is finished and stored.
		// Until then the text tells whether the connection, or at least a position, is there,
		// checking the connection first.
		if (!status.isWaitingForChannelMetadata()) {
			status.setBusy((byte) 0);
			status.setBusyString("");
			storageAdapter.storeFirstStartDone(true);
		} else if (status.getConnected()) {
			status.setBusyString(StringProvider.instance().getString((short) 57));
		} else if (getLatestPosition() != null) {
			status.setBusyString(StringProvider.instance().getString((short) 56));
		}
	}

	/**
	 * Raises the warnings of a missing position (error 1) and a missing connection (error 4, and no
	 * data connection) once they last longer than DefaultOptions allows.
	 */
	private class StatusChecker implements Runnable {
		public void run() {
			if (shutDownRequested) {
				return;
			}
			long running = System.currentTimeMillis() - startTime;
			byte before = status.getErrorCode();
			boolean connectionBefore = status.isDataConnectionAvailable();
			// Error 1 follows the position on every run. It is set while no position is known
			// after the threshold and cleared as soon as one is.
			if (!status.getPositionAvailable() && getLatestPosition() == null
					&& running > DefaultOptions.TIME_TO_SHOW_MISSING_LOCATION_WARNING) {
				status.setErrorCode((byte) 1);
			} else {
				status.unsetErrorCode((byte) 1);
			}
			// Error 4 is only set here; statusChanged clears it when the TraX status reports a
			// connection.
			if (!status.getConnected() && running > DefaultOptions.TIME_TO_SHOW_MISSING_TRAX_CONNECTION_WARNING) {
				status.setErrorCode((byte) 4);
				status.setDataConnectionAvailable(false);
			}
			// Listeners hear only of a change, not of every one-second check.
			if (before != status.getErrorCode() || connectionBefore != status.isDataConnectionAvailable()) {
				notifyStatusListeners();
			}
		}
	}

	public TraXClient getTraXClient() {
		return traxClient;
	}

	public IPlatformHandler getPlatformHandler() {
		// Null before the first init.
		return platform == null ? null : platform.getPlatformHandler();
	}

	public String getDeviceString() {
		IPlatformHandler ph = getPlatformHandler();
		return ph == null ? null : ph.getDeviceIdentification();
	}

	public boolean isNetworkAvailable() {
		return status.isDataConnectionAvailable();
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getAlienApp() {
		return alienApp;
	}

	// ------------------------------------------------------------------ status

	public void addPluginStatusListener(IPluginStatusListener listener) {
		synchronized (statusListeners) {
			if (!statusListeners.contains(listener)) {
				statusListeners.addElement(listener);
			}
		}
	}

	public void removePluginStatusListener(IPluginStatusListener listener) {
		synchronized (statusListeners) {
			statusListeners.removeElement(listener);
		}
	}

	public IPluginStatus getCurrentStatus() {
		return status;
	}

	/**
	 * Tells every status listener about the current status. A listener may remove itself while it
	 * is told.
	 */
	protected void notifyStatusListeners() {
		IPluginStatusListener[] copy;
		synchronized (statusListeners) {
			// Copied under the lock and called outside it. Listeners therefore run without that
			// lock held, and changes to the vector during the calls affect only the next
			// notification.
			copy = new IPluginStatusListener[statusListeners.size()];
			statusListeners.copyInto(copy);
		}
		for (int i = 0; i < copy.length; i++) {
			copy[i].receiveStatusUpdate(status);
		}
	}

	/**
	 * Called by UpdateCheckJob with the newest version the server offers; only a newer version
	 * than this one counts as an update.
	 */
	public void setUpdateAvailable(int version, String optionalUpdateUrl) {
		// An equal or older version is ignored, and nothing here clears the flag once it is set.
		if (version > DefaultOptions.VERSION) {
			status.setUpdateVersion(version);
			status.setOptionalUpdateUrl(optionalUpdateUrl);
			status.setUpdateAvailable(true);
			notifyStatusListeners();
		}
	}

	// ------------------------------------------------------------------ sleeping

	/**
	 * The clients' awake mode (0 awake, 1 standby, 2 hibernate). The engine goes to sleep one
	 * level at a time, each after its delay (DefaultOptions.SLEEP_MODE_DELAYS), and wakes up after
	 * the first delay.
	 */
	public synchronized void setAwakeMode(byte nuAwakeMode) {
		awakeMode = nuAwakeMode;
		// Invalidates any step still pending from an earlier call before scheduling the next one.
		sleepGeneration++;
		scheduleSleepStep();
	}

	private void scheduleSleepStep() {
		// Nothing is scheduled before init, after shutDown, or when the engine already is in the
		// wanted state. A request made before init is kept in awakeMode but only acted on at the
		// next setAwakeMode.
		if (coreThread == null || shutDownRequested || awakeMode == sleepState) {
			return;
		}
		final int generation = sleepGeneration;
		// Going deeper moves one level per step, while waking jumps straight to the wanted mode.
		// Awake mode 2 from state 0 goes from 0 to 1 to 2 over two steps; awake mode 0 from state
		// 2 goes back in one.
		final byte next = awakeMode < sleepState ? awakeMode : (byte) (sleepState + 1);
		// The delay is SLEEP_MODE_DELAYS[0] when waking and SLEEP_MODE_DELAYS[next] when going
		// deeper, so the step from 0 to 1 waits [1] and the step from 1 to 2 waits [2].
		coreThread.executeLater(new Runnable() {
			public void run() {
				synchronized (PushPluginController.this) {
					// A step from an older setAwakeMode, or one that runs after shutDown, changes
					// nothing.
					if (generation == sleepGeneration && !shutDownRequested) {
						sleepState = next;
						applySleepState();
						scheduleSleepStep();
					}
				}
				// Called outside the lock, and also after a dropped step.
				notifyStatusListeners();
			}
		}, DefaultOptions.SLEEP_MODE_DELAYS[next < sleepState ? 0 : next]);
	}

	public synchronized void useGps(boolean nuUseGps) {
		// Takes effect through applySleepState: while awake, it chooses between the GPS and no-GPS
		// priorities.
		gpsUsed = nuUseGps;
		applySleepState();
	}

	/**
	 * Positioning and the status follow the sleep state; in hibernation without a channel that
	 * must stay active the engine recommends its shutdown.
	 */
	private void applySleepState() {
		// Callers hold the instance's lock; every path to this method runs inside a synchronized
		// method or block.
		status.setSleepState(sleepState);
		// While positioning manually, the priorities stay as the manual switch set them.
		if (traxClient != null && !status.isManuallyPositioning()) {
			traxClient.getPositioningControl().setPriorities(sleepState > 0 ? DefaultOptions.POSITIONING_PRIORITIES_SLEEPING
					: (gpsUsed ? DefaultOptions.POSITIONING_PRIORITIES_NON_SLEEPING
							: DefaultOptions.POSITIONING_PRIORITIES_NON_SLEEPING_NO_GPS));
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			// While sleeping, the count of active standby services is the required services found
			// under the root channel plus the services holding awake locks; while awake it is 0.
			status.setActiveStandbyServices(sleepState > 0
					? channelTraverser.collectRequiredServices(cc.getRootChannel(), true).size() + awakeLocks.size() : 0);
			// Shutdown is recommended only in hibernation (state 2) with no awake lock and no
			// channel that stays active in hibernation.
			status.setShutDownRecommended(sleepState == 2 && awakeLocks.isEmpty()
					&& !channelTraverser.findActiveInHibernateChannel(cc.getRootChannel()));
		}
	}

	/**
	 * Keeps a service active while the engine sleeps, for the holder of the lock bit (e.g. 16:
	 * a widget shows it).
	 */
	public synchronized void setAwakeLocks(IService service, byte lock) {
		Long id = new Long(service.getID());
		Byte locks = (Byte) awakeLocks.get(id);
		// Bits are ORed into the service's mask: locking 16 and then 1 leaves 17.
		awakeLocks.put(id, new Byte((byte) ((locks == null ? 0 : locks.byteValue()) | lock)));
		applySleepState();
	}

	public synchronized void clearAwakeLocks(IService service, byte lock) {
		Long id = new Long(service.getID());
		Byte locks = (Byte) awakeLocks.get(id);
		if (locks != null) {
			// Clearing 16 from 17 leaves 1. A mask that reaches 0 removes the entry, so awakeLocks
			// holds only services with at least one lock, and its size counts them.
			byte left = (byte) (locks.byteValue() & ~lock);
			if (left == 0) {
				awakeLocks.remove(id);
			} else {
				awakeLocks.put(id, new Byte(left));
			}
		}
		applySleepState();
	}

	public void addSynchingListener(ISynchingListener listener) {
		synchronized (synchingListeners) {
			if (!synchingListeners.contains(listener)) {
				synchingListeners.addElement(listener);
			}
		}
	}

	public void removeSynchingListener(ISynchingListener listener) {
		synchronized (synchingListeners) {
			synchingListeners.removeElement(listener);
		}
	}

	/** Marks a service as synched with the server and tells the synching listeners. */
	private void serviceSynched(Service service) {
		// The state is set before the listeners are told, so they read 2 from the service as well.
		service.setSynchState((byte) 2);
		Object[] copy;
		synchronized (synchingListeners) {
			copy = new Object[synchingListeners.size()];
			synchingListeners.copyInto(copy);
		}
		for (int i = 0; i < copy.length; i++) {
			((ISynchingListener) copy[i]).handleServiceSynchingChanged(service, (byte) 2);
		}
	}

	// ------------------------------------------------------------------ positions

	public void addPositionUpdateListener(IPositionUpdateListener listener) {
		synchronized (positionListeners) {
			// A listener added twice is kept once.
			if (!positionListeners.contains(listener)) {
				positionListeners.addElement(listener);
			}
		}
	}

	public void removePositionUpdateListener(IPositionUpdateListener listener) {
		synchronized (positionListeners) {
			positionListeners.removeElement(listener);
		}
	}

	public void setPositionUpdateListener(IPositionUpdateListener listener) {
		// Not synchronized; it replaces any earlier single listener.
		positionUpdateListener = listener;
	}

	/** Hears of every fix the TraX client accepts (the shop's position-dependent jobs). */
	public void addInternalLocationListener(PositionListener listener) {
		synchronized (internalLocationListeners) {
			if (!internalLocationListeners.contains(listener)) {
				internalLocationListeners.addElement(listener);
			}
		}
	}

	public void removeInternalLocationListener(PositionListener listener) {
		synchronized (internalLocationListeners) {
			internalLocationListeners.removeElement(listener);
		}
	}

	public Coord getLatestPosition() {
		// The manual position wins only while the status says manual and one is set. Otherwise the
		// real fix is returned, which is null before the first one.
		if (status.isManuallyPositioning() && fakeCoord != null) {
			return fakeCoord;
		}
		return latestRealPosition;
	}

	public Coord getLatestRealPosition() {
		return latestRealPosition;
	}

	/**
	 * Manual positioning takes the position the user picked (through the TraX client's external
	 * source) instead of the device's.
	 */
	public void toggleManualPositioning(boolean on) {
		synchronized (this) {
			status.setManuallyPositioning(on);
			if (traxClient != null) {
				if (on) {
					// The same priority switch init makes for a manual start.
					traxClient.getPositioningControl().setPriorities(new byte[] { 3 });
				} else {
					// Switching off restores the priorities that match the sleep state and GPS
					// use.
					applySleepState();
				}
			}
		}
		// Reported and announced outside the lock.
		analyticsReporter.reportButtonClicked(on ? "fakepos_on" : "fakepos_off");
		notifyStatusListeners();
	}

	/**
	 * The position the user picked: the engine's position while positioning manually, and the one
	 * the TraX client's manual source reports.
	 */
	public void setManualPosition(Coord position) {
		synchronized (this) {
			// Does not switch manual positioning on; getLatestPosition returns this only while it
			// is on. Only status listeners are told here, not position listeners.
			fakeCoord = new Coord(position);
			if (traxClient != null) {
				traxClient.getPositioningControl().setManualWGS84Position(position.getLat(), position.getLon(), 0);
			}
		}
		notifyStatusListeners();
	}

	// ------------------------------------------------------------------ content

	/**
	 * @return the input form of the URL action, built from its form JSON; null if it has none
	 */
	public IInputForm getInputFormForUrlAction(IPushEvent event, UrlAction action) {
		String form = (action == null) ? null : action.getInputForm();
		// No action, or an empty form string, means no form.
		if (form == null || form.length() == 0) {
			return null;
		}
		try {
			return new InputForm(new JSONObject(form));
		} catch (JSONException e) {
			CoreLog.w("[PPC] broken input form of event " + event.getID() + ": " + e);
			return null;
		}
	}

	/**
	 * Posts the form's values to the URL of the action. The server answers
	 * {"resp-succ": bool, "resp-msg": text}.
	 * 
	 * @return {message} on success (the fields' follow-up work then runs), else {message, detail}
	 */
	public String[] submitInputForm(IInputForm form, IPushEvent event, UrlAction action) {
		String detail;
		try {
			// The form must be an InputForm. Its post data goes as a UTF-8, form-encoded body to
			// the URL that getUrlToUrlAction gives.
			byte[] reply = httpRequestor.httpRequestRawPOST(getUrlToUrlAction(event, action),
					((InputForm) form).getPostData().getBytes("UTF-8"),
					new String[][] { { "Content-Type", "application/x-www-form-urlencoded" } });
			JSONObject answer = new JSONObject(new String(reply, "UTF-8"));
			// Success returns one element, so the caller can tell it from failure by the length.
			// The fields' follow-up work runs before the message is returned.
			if (answer.optBoolean("resp-succ", false)) {
				((InputForm) form).executeFields();
				return new String[] { answer.optString("resp-msg", "") };
			}
			detail = answer.optString("resp-msg", "");
		} catch (IOException e) {
			detail = e.toString();
		} catch (JSONException e) {
			detail = e.toString();
		}
		// Failure returns two elements: the generic text with string id 53 first, then the
		// server's message or the exception text.
		return new String[] { StringProvider.instance().getString((short) 53), detail };
	}

	public ValtevoMeContentController getContentController() {
		return contentController;
	}

	private void handContentListenersOn() {
		// Replays every kept listener onto the new content controller, with the service each event
		// or sorting listener was added for.
		synchronized (serviceListeners) {
			for (int i = 0; i < serviceListeners.size(); i++) {
				contentController.addServiceListener((IServiceListener) serviceListeners.elementAt(i));
			}
		}
		synchronized (eventListeners) {
			for (int i = 0; i < eventListeners.size(); i++) {
				Object[] entry = (Object[]) eventListeners.elementAt(i);
				contentController.addEventListener((IEventListener) entry[0], (IService) entry[1]);
			}
		}
		synchronized (sortingListeners) {
			for (int i = 0; i < sortingListeners.size(); i++) {
				Object[] entry = (Object[]) sortingListeners.elementAt(i);
				contentController.addEventSortingListener((IEventSortingListener) entry[0], (IService) entry[1]);
			}
		}
	}

	private static int indexOf(Vector entries, Object listener) {
		for (int i = 0; i < entries.size(); i++) {
			// Matches by identity, not by equals.
			if (((Object[]) entries.elementAt(i))[0] == listener) {
				return i;
			}
		}
		return -1;
	}

	public void addServiceListener(IServiceListener listener) {
		// Kept for later runs even when no engine runs; forwarded now only if one does.
		synchronized (serviceListeners) {
			if (!serviceListeners.contains(listener)) {
				serviceListeners.addElement(listener);
			}
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.addServiceListener(listener);
		}
	}

	public void removeServiceListener(IServiceListener listener) {
		synchronized (serviceListeners) {
			serviceListeners.removeElement(listener);
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.removeServiceListener(listener);
		}
	}

	/**
	 * @param parentOrNull the service whose events the listener hears of; null for all
	 */
	public void addEventListener(IEventListener listener, IService parentOrNull) {
		synchronized (eventListeners) {
			// Adding a listener that is already kept replaces its entry, so it ends up with the
			// newer service; the content controller gets the new pair as well.
			int i = indexOf(eventListeners, listener);
			if (i >= 0) {
				eventListeners.removeElementAt(i);
			}
			eventListeners.addElement(new Object[] { listener, parentOrNull });
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.addEventListener(listener, parentOrNull);
		}
	}

	public void removeEventListener(IEventListener listener) {
		synchronized (eventListeners) {
			int i = indexOf(eventListeners, listener);
			if (i >= 0) {
				eventListeners.removeElementAt(i);
			}
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.removeEventListener(listener);
		}
	}

	public void addEventSortingListener(IEventSortingListener listener, IService parentOrNull) {
		synchronized (sortingListeners) {
			int i = indexOf(sortingListeners, listener);
			if (i >= 0) {
				sortingListeners.removeElementAt(i);
			}
			sortingListeners.addElement(new Object[] { listener, parentOrNull });
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.addEventSortingListener(listener, parentOrNull);
		}
	}

	public void removeEventSortingListener(IEventSortingListener listener) {
		synchronized (sortingListeners) {
			int i = indexOf(sortingListeners, listener);
			if (i >= 0) {
				sortingListeners.removeElementAt(i);
			}
		}
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.removeEventSortingListener(listener);
		}
	}

	/**
	 * Sets the mode of a service (4 ring, 3 vibrate, 2 silent, 1 off, 0 offline) and, if asked,
	 * tells the service listeners.
	 */
	public void setServiceState(Service service, byte state, boolean notifyListeners) {
		service.setServiceState(state);
		// Taken under the lock because applySleepState expects it held; the standby figures are
		// recomputed after the change.
		synchronized (this) {
			applySleepState();
		}
		if (notifyListeners) {
			// Service listeners are told on the caller's thread, outside any lock.
			Object[] copy;
			synchronized (serviceListeners) {
				copy = new Object[serviceListeners.size()];
				serviceListeners.copyInto(copy);
			}
			for (int i = 0; i < copy.length; i++) {
				((IServiceListener) copy[i]).handleServiceChanged(service);
			}
		}
	}

	/**
	 * Keeps the order of the buttons on the deck (of the top level, or of a bundle): each service
	 * takes its deck position, and the content is stored.
	 */
	public void setServicesSorting(IService parentOrNull, long[] serviceIDs, short[] positions) {
		final ValtevoMeContentController cc = contentController;
		if (cc == null) {
			return;
		}
		// Pairs entries up to the length of the shorter array: with ids {7, 9} and positions {0},
		// only 7 moves. Ids that resolve to nothing, or to another IService type, are skipped.
		for (int i = 0; i < serviceIDs.length && i < positions.length; i++) {
			IService service = getServiceToId(serviceIDs[i]);
			if (service instanceof Service) {
				((Service) service).setDeckPosition(positions[i]);
			}
		}
		// Storing is queued on the core thread with the controller captured above, so it still
		// stores even if shutDown clears the field meanwhile.
		coreThread.execute(new Runnable() {
			public void run() {
				cc.store();
			}
		});
	}

	/** @return the top-level services; none while the engine is not running. */
	public IService[] getServicesCopy() {
		ValtevoMeContentController cc = contentController;
		return cc == null ? new IService[0] : cc.getServicesCopy();
	}

	public IService getServiceToId(long id) {
		ValtevoMeContentController cc = contentController;
		// The channel found by id is cast to IService.
		return cc == null ? null : (IService) cc.getChannelToId(id);
	}

	public IService[] getServicesWithTag(String tag) {
		ValtevoMeContentController cc = contentController;
		return cc == null ? new IService[0] : cc.getServicesWithTag(tag);
	}

	public void setEventRead(IPushEvent event) {
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.setEventRead(event);
		}
	}

	public void setServiceRead(IService service) {
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.setServiceRead(service);
		}
	}

	public void setEventAsFavorite(IPushEvent event, boolean favorite) {
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.getParaServiceController().handleFavoriteChange(event, favorite);
		}
	}

	public void addEventToRecentEventChannel(IPushEvent event) {
		ValtevoMeContentController cc = contentController;
		if (cc != null) {
			cc.getParaServiceController().handleRecentAction(event);
		}
	}

	/**
	 * How strongly a new event may alert the user (see NotificationController); 0 while the engine
	 * is not running.
	 */
	public byte getMaximumAlertAllowance(IPushEvent event) {
		NotificationController nc = notificationController;
		// The event must be a PushEvent for the cast.
		return nc == null ? 0 : nc.getMaximumAlertAllowance((PushEvent) event);
	}

	/** The ticker text of the notification of a new event. */
	public String getNotificationString(IPushEvent event, IService inService) {
		// With a service this gives "Name: Headline"; without one, the headline alone.
		return inService == null ? event.getHeadline() : inService.getName() + ": " + event.getHeadline();
	}

	/** The address a URL action of an event opens. */
	public String getUrlToUrlAction(IPushEvent event, Action action) {
		// Only a UrlAction has an address; any other action gives null.
		return action instanceof UrlAction ? ((UrlAction) action).getUrl() : null;
	}

	/**
	 * Completes what an event shows that the server delivers apart: its social info (likes,
	 * comments, check-ins).
	 */
	public void requestPushEventCompletion(IPushEvent event) {
		// Before the first init nothing is requested.
		if (socialControllerUsed) {
			socialController.updateSocialInfo(event, false);
		}
	}

	/**
	 * The subject and text of a mail that recommends an event to a friend: its headline, snippet
	 * and the address of the web action the mail action refers to (or its own).
	 */
	public String[] createEmailSubjectAndText(IPushEvent event, EMailAction mail) {
		String url = mail.getUrl();
		Action[] actions = com.valtevo.me.client_modules.shared.gui.Utilities.getActionArray(event.getOnExecuteAction());
		int referenced = mail.getReferencedWebActionIndex();
		// The referenced index counts within the execute actions: with actions {mail, web} and
		// index 1, the web action's URL replaces the mail's own. An index out of range, or one
		// pointing at an action that is not a UrlAction, keeps the mail's URL.
		if (referenced >= 0 && referenced < actions.length && actions[referenced] instanceof UrlAction) {
			url = ((UrlAction) actions[referenced]).getUrl();
		}
		// The text is the headline, then the snippet text if the snippet is plain text, then the
		// URL, each later part after a blank line. The subject is the headline and may be null.
		StringBuffer text = new StringBuffer(event.getHeadline() == null ? "" : event.getHeadline());
		if (event.getContentSnippet() instanceof TextContentSnippet) {
			text.append("\n\n").append(((TextContentSnippet) event.getContentSnippet()).getText());
		}
		if (url != null) {
			text.append("\n\n").append(url);
		}
		return new String[] { event.getHeadline(), text.toString() };
	}

	/**
	 * A partner program of web actions, as the client metadata describes them:
	 * {"partnerPrograms": {"<id>": {"pointBubble": "<picture url>"}}}; null if unknown.
	 */
	public IPartneringProgram getPartneringProgram(short programID) {
		return (IPartneringProgram) partnerPrograms.get(new Short(programID));
	}

	/**
	 * Filled by partnerProgramReader. An id met again is replaced, and no program is ever removed.
	 */
	private final Hashtable partnerPrograms = new Hashtable();

	/**
	 * Declared as a field so that init registers the same reader on each run.
	 */
	private final IClientMetaDataInterpreter partnerProgramReader = new IClientMetaDataInterpreter() {
		public void interpretMetaDataUpdate(JSONObject metaData) {
			if (!metaData.has("partnerPrograms")) {
				return;
			}
			JSONObject programs = (JSONObject) metaData.get("partnerPrograms");
			for (java.util.Enumeration e = programs.keys(); e.hasMoreElements();) {
				String id = (String) e.nextElement();
				// A missing pointBubble gives null, which getPointBubble then returns.
				final String bubble = ((JSONObject) programs.get(id)).optString("pointBubble", null);
				// Ids must be decimal shorts: "5" is stored under Short 5.
				partnerPrograms.put(new Short(Short.parseShort(id)), new IPartneringProgram() {
					public String getPointBubble() {
						return bubble;
					}
				});
			}
		}
	};

	/** The page that configures a service. */
	public String getReactiveQueryURL(IService service) {
		return service.getConfigurationURL();
	}

	// ------------------------------------------------------------------ account

	/**
	 * Adds a preview code (a channel not yet in the store) to the user's account, off the caller's
	 * thread; the listener hears null on success, else the server's message.
	 */
	public void addPreviewCode(final String name, final String code, final IRegistrationListener listener) {
		// The request runs on a new thread, and the listener is called there. It gets null on
		// success, resp-errmsg (or "failed") on a refused request, or the exception text.
		new Thread(new Runnable() {
			public void run() {
				String error;
				try {
					JSONObject reply = requestWithNonce(StringProvider.instance().getURL((byte) 48), "name", name, "code", code);
					error = reply.optBoolean("resp-succ", false) ? null : reply.optString("resp-errmsg", "failed");
				} catch (Exception e) {
					error = e.toString();
				}
				listener.registrationComplete(error);
			}
		}, "PreviewCode").start();
	}

	/**
	 * Registers the user's account with the app that hosts the plugin, under the given name, off
	 * the caller's thread.
	 */
	public void registerAlienAccount(final String accountName) {
		// No result goes back to the caller; failures are only logged as warnings.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject reply = requestWithNonce(StringProvider.instance().getURL((byte) 22), "alienApp", alienApp, "name", accountName);
					if (!reply.optBoolean("resp-succ", false)) {
						CoreLog.w("[PushPluginController] alien registration failed: " + reply.optString("resp-err", ""));
					}
				} catch (Exception e) {
					CoreLog.w("[PushPluginController] alien registration failed: " + e);
				}
			}
		}, "AlienRegistration").start();
	}

	/**
	 * GETs the URL signed with a nonce (traxUsername, hashedNonce, sessionId) and the given
	 * parameters; a reply about an expired nonce is tried once more.
	 */
	private JSONObject requestWithNonce(String url, String key1, String value1, String key2, String value2) throws IOException {
		JSONObject reply = null;
		// Makes at most two requests; a second only when checkForInvalidNonce says the first reply
		// is about an invalid nonce. The last reply is returned either way.
		for (int trial = 0; trial < 2; trial++) {
			String[] nonce = nonceProvider.fetchHashedNonceAndSessionID();
			if (nonce == null) {
				// Without a nonce nothing is sent, and the IOException reaches the caller's catch.
				throw new IOException("no nonce");
			}
			StringBuffer sb = new StringBuffer(url);
			sb.append("?traxUsername=").append(Util.urlEncode(userName));
			sb.append("&hashedNonce=").append(nonce[0]).append("&sessionId=").append(Util.urlEncode(nonce[1]));
			// Null values go as empty parameters. The URL takes the form
			// url?traxUsername=u&hashedNonce=h&sessionId=s&key1=v1&key2=v2.
			sb.append('&').append(key1).append('=').append(Util.urlEncode(value1 == null ? "" : value1));
			sb.append('&').append(key2).append('=').append(Util.urlEncode(value2 == null ? "" : value2));
			reply = new JSONObject(join(httpRequestor.httpRequestGET(sb.toString())));
			if (!nonceProvider.checkForInvalidNonce(reply)) {
				break;
			}
		}
		return reply;
	}

	// ------------------------------------------------------------------ parts

	public ILocationStringCache getLocationStringCache() {
		return locationStringCache;
	}

	public IGeoCoder getGeoCoder() {
		return geoCoder;
	}

	public IReverseGeocodeCache getReverseGeocodeCache() {
		return reverseGeocodeCache;
	}

	public IShortUrlCache getShortUrlCache() {
		return shortUrlCache;
	}

	public IPictureController getPictureController() {
		return pictureController;
	}

	public IStringCache getStringCache() {
		return stringCache;
	}

	public IActionIconProvider getActionIconProvider() {
		return ActionIconProvider.instance();
	}

	public IShopController getShopController() {
		// Null before the first init.
		return shopController;
	}

	public ISocialController getSocialController() {
		return socialController;
	}

	public IAnalyticsReporter getAnalyticsReporter() {
		return analyticsReporter;
	}

	public NonceProvider getNonceProvider() {
		return nonceProvider;
	}

	public ClientMetadataController getClientMetadataController() {
		return clientMetadataController;
	}

	public IStorageHandler getStorageHandler() {
		return storageHandler;
	}

	public void setLogger(TraXLogListener logger) {
		// Reaches CoreLog's package-private setter for the core's logger.
		CoreLog.setLogListener(logger);
	}

	public void lowOnMemory() {
		// Only pictures are dropped here, and those with listeners stay.
		pictureController.lowOnMemory();
	}
}
