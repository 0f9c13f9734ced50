/*
 * A process-wide singleton made by init; all three static getters return the same instance, which
 * is null until init runs. It holds an Integer-keyed settings table with mixed value types
 * (Integer, Long, String, Boolean), read through getString, getNumber and isEnabled. It also holds
 * the data source, transport and session, and lists for tracking, shutdown and app-event
 * listeners. getFeatures, getSettings, getLocationService, getNetwork and getFormatter all return
 * this object, so one instance serves all those roles.
 */
package zendelia;

import android.content.Context;
import android.util.DisplayMetrics;

import com.navbuilder.nb.AppEventListener;
import com.navbuilder.nb.ShutdownListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The SDK's application-wide state, made when an NBIContext starts: the request session, the
 * platform layer and the settings table. Settings are keyed by number: 16 memory cache size, 17
 * tile queue limit, 20 tile timeout in seconds, 21 upload size limit, 22 send screen and language
 * with the tile source query, 23 persistent cache size, 24 collect Wi-Fi probes, 25 tile memory
 * cache size, 26/27/28 screen width, height and dpi, 29 language, 30 tile loader threads; 13 is
 * the analytics feature. A size of -1 means the default.
 */
public final class AppContext {

    /**
     * Replaced on every init; listeners and settings of an earlier instance are not carried over.
     */
    private static AppContext instance;

    private Hashtable settings = new Hashtable();
    private DataSource dataSource;
    private RequestFactory transport;
    private ClientSession session;
    private TimedCache routeCache;
    private Vector listeners = new Vector();
    private Vector registered = new Vector();
    private Vector responseHandlers = new Vector();

    private AppContext(Context context, DataSource dataSource, RequestFactory transport) {
        this.dataSource = dataSource;
        this.transport = transport;
        // The display is read once, so the stored width, height and dpi do not follow later
        // changes.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        set(16, Integer.valueOf(-1));
        set(17, "64");
        set(20, Integer.valueOf(30));
        set(21, Long.valueOf(0));
        set(22, Boolean.TRUE);
        set(23, Integer.valueOf(-1));
        set(24, Boolean.FALSE);
        set(25, Integer.valueOf(-1));
        set(26, Long.valueOf(metrics.widthPixels));
        set(27, Long.valueOf(metrics.heightPixels));
        set(28, Long.valueOf(metrics.densityDpi));
        set(29, dataSource.getConfig().getLocale());
        set(30, "2");
        set(13, Boolean.FALSE);
    }

    static void init(Context context, DataSource dataSource, RequestFactory transport) {
        instance = new AppContext(context, dataSource, transport);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    public static AppContext getCurrent() {
        return instance;
    }

    // settings

    public final void set(int key, Object value) {
        settings.put(Integer.valueOf(key), value);
    }

    public final String getString(int key) {
        Object value = settings.get(Integer.valueOf(key));
        // Any value type prints through toString, so key 22 gives "true" and key 17 gives "64".
        return value == null ? null : value.toString();
    }

    public final long getNumber(int key) {
        Object value = settings.get(Integer.valueOf(key));
        // Only Number values count: key 17 holds the String "64", so getNumber(17) is -1, the same
        // as for an absent key.
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }

    public final int getInt(int key) {
        // A narrowing cast, so a Long above Integer.MAX_VALUE wraps around.
        return (int) getNumber(key);
    }

    public final int getIntConfig(int key) {
        return getInt(key);
    }

    public final int getIntProperty(int key) {
        return getInt(key);
    }

    public final long getLongSetting(int key) {
        return getNumber(key);
    }

    public final boolean isEnabled(int key) {
        // Only a Boolean TRUE counts; a String "true" or a missing key reads as off.
        return Boolean.TRUE.equals(settings.get(Integer.valueOf(key)));
    }

    /** The features, as the settings' on/off keys. */
    public final AppContext getFeatures() {
        return this;
    }

    public final AppContext getSettings() {
        return this;
    }

    /**
     * These four are fixed answers, not entries in the settings table.
     */
    public final boolean isCompressionEnabled() {
        return false;
    }

    public final boolean usesHmacSms() {
        return true;
    }

    public final String getEncoding() {
        return "UTF-8";
    }

    public final int getLoggingMode() {
        return 0;
    }

    // services

    public final DataSource getDataSource() {
        return dataSource;
    }

    public final DataSource getConfig() {
        return dataSource;
    }

    public final RequestFactory getTransport() {
        return transport;
    }

    final void setSession(ClientSession session) {
        this.session = session;
    }

    public final ClientSession getSession() {
        return session;
    }

    public final synchronized TimedCache getRouteCache() {
        // Created on first use under the instance lock, so concurrent callers share one cache.
        if (routeCache == null) {
            routeCache = new TimedCache();
        }
        return routeCache;
    }

    /**
     * Registers a tracking listener, or tells the registered ones that a query of the given type
     * was sent.
     */
    public final void register(Object item) {
        // A String is never stored; it is broadcast as a query type to the registered
        // TrackingListeners.
        if (item instanceof String) {
            // Iterating over a copied array means a listener can register during the loop without
            // disturbing it.
            Object[] listeners = registered.toArray();
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] instanceof TrackingListener) {
                    ((TrackingListener) listeners[i]).onStateChanged((String) item);
                }
            }
        } else if (!registered.contains(item)) {
            // An item already present by equals is not added twice.
            registered.addElement(item);
        }
    }

    /** Tells the registered shutdown listeners, such as the analytics, that the SDK context ends. */
    final void shutdown() {
        // A copy is taken for the same reason as in register.
        Object[] items = registered.toArray();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ShutdownListener) {
                ((ShutdownListener) items[i]).onShutdown((short) 0);
            }
        }
        // Everything registered is dropped after notification, so a second shutdown reaches no
        // one.
        registered.removeAllElements();
    }

    /** Where location tracking is started. */
    public final AppContext getLocationService() {
        return this;
    }

    /** Tracks the Wi-Fi scans around the device for the listener. */
    public final LocationTracker startTracking(TrackingListener listener) {
        // Every call makes a new tracker with a fresh operation from the transport.
        return new LocationTracker(listener, transport.createOperation(null));
    }

    /** The network that uploads go over. */
    public final AppContext getNetwork() {
        return this;
    }

    /** Keeps a listener of upload answers. */
    public final void addResponseHandler(AnalyticsListener handler) {
        // Handlers are only collected here.
        responseHandlers.addElement(handler);
    }

    /** Formats place and phone texts for guidance. */
    public final AppContext getFormatter() {
        return this;
    }

    public final String getQueryText(PlaceQuery place) {
        return place.toString();
    }

    public final String getPhoneText(PhoneNumber phone) {
        return phone.toString();
    }

    public final void addListener(AppEventListener listener) {
        listeners.addElement(listener);
    }

    /** Tells the listeners of an application event. */
    public final void configure(int event) {
        // The live Vector is walked by index, and the int is narrowed to short, so values outside
        // the short range wrap.
        for (int i = 0; i < listeners.size(); i++) {
            ((AppEventListener) listeners.elementAt(i)).onAppEvent((short) event);
        }
    }
}
