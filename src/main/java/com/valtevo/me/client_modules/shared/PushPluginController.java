package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.IActionIconProvider;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.IStringCache;
import com.valtevo.me.client_modules.shared.string_cache.StringCache;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.logging.TraXLogListener;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.util.Vector;

/**
 * The plugin's engine. One instance per process; instance() works before init, so screens may
 * register their listeners and read the status while the backend service is still starting.
 * init (called by ValtevoService when it starts) wires the parts: the TraX client, the nonce
 * provider, client metadata, the string cache, the update check, pictures, action icons and the
 * stored settings. shutDown stops them again; a later init starts anew.
 */
public class PushPluginController implements IPluginController {

	private static PushPluginController theInstance = null;

	private final PluginStatus status = new PluginStatus();
	private final Vector statusListeners = new Vector();
	private final Vector positionListeners = new Vector();
	private IPositionUpdateListener positionUpdateListener = null;

	private final NonceProvider nonceProvider = new NonceProvider(this);
	private final ClientMetadataController clientMetadataController = new ClientMetadataController(this);
	private final StringCache stringCache = new StringCache(this);
	private final PictureController pictureController = new PictureController();

	private IHttpRequestor httpRequestor;
	private IStorageHandler storageHandler;
	private StorageAdapter storageAdapter;
	private SingleCPUThread coreThread;

	private Coord fakeCoord;
	private Coord latestRealPosition;
	private String alienApp;

	private volatile boolean initiated = false;
	private volatile boolean shutDownRequested = false;
	private byte awakeMode = 2;
	private boolean gpsUsed = false;

	private PushPluginController() {
	}

	public static synchronized IPluginController instance() {
		if (theInstance == null) {
			theInstance = new PushPluginController();
		}
		return theInstance;
	}

	// ------------------------------------------------------------------ life cycle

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
		if (version > DefaultOptions.VERSION) {
			status.setUpdateVersion(version);
			status.setOptionalUpdateUrl(optionalUpdateUrl);
			status.setUpdateAvailable(true);
			notifyStatusListeners();
		}
	}

	// ------------------------------------------------------------------ positions

	public void addPositionUpdateListener(IPositionUpdateListener listener) {
		synchronized (positionListeners) {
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
		positionUpdateListener = listener;
	}

	public Coord getLatestPosition() {
		if (status.isManuallyPositioning() && fakeCoord != null) {
			return fakeCoord;
		}
		return latestRealPosition;
	}

	public Coord getLatestRealPosition() {
		return latestRealPosition;
	}

	public void toggleManualPositioning(boolean on) {
		status.setManuallyPositioning(on);
		notifyStatusListeners();
	}

	// ------------------------------------------------------------------ parts

	public IPictureController getPictureController() {
		return pictureController;
	}

	public IStringCache getStringCache() {
		return stringCache;
	}

	public IActionIconProvider getActionIconProvider() {
		return ActionIconProvider.instance();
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

	public boolean isShutDownRequested() {
		return shutDownRequested;
	}

	public String getUserName() {
		return storageAdapter == null ? null : storageAdapter.getUserName();
	}

	public String getPassword() {
		return storageAdapter == null ? null : storageAdapter.getPassword();
	}

	public void setLogger(TraXLogListener logger) {
		CoreLog.setLogListener(logger);
	}

	public void setAwakeMode(byte nuAwakeMode) {
		awakeMode = nuAwakeMode;
	}

	public void useGps(boolean nuUseGps) {
		gpsUsed = nuUseGps;
	}

	public void lowOnMemory() {
		pictureController.lowOnMemory();
	}

	public void shutDown() {
		shutDownRequested = true;
		pictureController.shutDown();
		clientMetadataController.shutDown();
		initiated = false;
	}
}
