/*
 * Builds and owns one SDK context's runtime. The constructor wires the platform layer, stores,
 * server configuration, tile transport, application context and request session in a fixed order,
 * and finally records itself as the current instance that the static getters return. Location
 * providers register here so that destroy can stop them before it aborts network work, shuts the
 * session and application context down and closes the stores. DataSource lookups are forwarded to
 * the application context.
 */
package zendelia;

import android.content.Context;

import com.alvatec.common.NBIContext;
import com.navbuilder.nb.NBContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The object behind an NBIContext. It holds the Android context, credential and locale, sets up
 * the platform layer (transport, SQLite stores, Wi-Fi scanner), the persistent stores, the server
 * configuration and the request session, and serves the session's settings as its DataSource.
 *
 * The server's address is a setting: the system properties zendelia.server.host (default
 * 127.0.0.1), zendelia.server.port (default 8128) and zendelia.server.tls (TLS mode, default
 * none). The credential is sent to the server with each request.
 */
public final class ContextWrapper implements NBContext, DataSource {

    /**
     * The most recently finished wrapper; destroy clears it only while it still points here, so
     * destroying an older wrapper leaves a newer one current.
     */
    private static ContextWrapper current;
    /**
     * One table for the whole process, shared by every wrapper; nothing here ever clears it.
     */
    private static Hashtable sharedCache = new Hashtable();

    private NBIContext owner;
    private Context context;
    private String credential;
    private String locale;
    private PlatformImpl platform;
    private ServiceConfig config;
    private ClientSession session;
    private ResponseFactory tileTransport;
    private Vector providers = new Vector();
    /**
     * Set true at the end of construction and false at the start of destroy; nothing else changes
     * it.
     */
    private boolean valid;

    public ContextWrapper(NBIContext owner, Context context, String credential, String locale) {
        this.owner = owner;
        this.context = context;
        this.credential = credential;
        this.locale = locale;
        platform = new PlatformImpl(context);
        // PersistentStore is set up right after the platform exists, since it takes the platform's
        // preferences.
        PersistentStore.init(platform.getPreferences());
        config = new ServiceConfig();
        // Each server setting falls back to its default when the system property is unset; a port
        // property that is not a number makes parseInt throw NumberFormatException, and no wrapper
        // is built.
        config.setHostName(System.getProperty("zendelia.server.host", "127.0.0.1"));
        config.setBufferSize(Integer.parseInt(System.getProperty("zendelia.server.port", "8128")));
        config.setProperty("TLSMODE", System.getProperty("zendelia.server.tls", ""));
        config.setAuthenticationToken(credential);
        config.setLocale(locale);
        // getBytes uses the platform's default charset; a null credential throws
        // NullPointerException here.
        config.setPayload(credential.getBytes());
        tileTransport = new NetworkConnectionFactory(context, true);
        // AppContext is set up here, before the session is built and then stored through
        // AppContext.getInstance().
        AppContext.init(context, this, platform);
        session = new FixRequest(platform, this);
        AppContext.getInstance().setSession(session);
        // valid and current are set last, so a constructor that throws earlier leaves the previous
        // current instance in place.
        valid = true;
        current = this;
    }

    /**
     * All three static getters return the same current instance, or null before any wrapper is
     * built or after the current one is destroyed.
     */
    public static NBContext getNBContext() {
        return current;
    }

    public static NBContext getNavBuilderContext() {
        return current;
    }

    public static NBContext getServiceContext() {
        return current;
    }

    /** Objects kept across map views, such as the off-screen bitmap. */
    public static Hashtable getSharedCache() {
        return sharedCache;
    }

    public final boolean isValid() {
        return valid;
    }

    public final Context getContext() {
        return context;
    }

    public final Context getAndroidContext() {
        return context;
    }

    public final NBIContext getOwner() {
        return owner;
    }

    public final String getCredential() {
        return credential;
    }

    /** The locale as given, e.g. "en-US". */
    public final String getLocale() {
        return locale;
    }

    /** The language part of the locale, e.g. "en". */
    public final String getLanguage() {
        // For "en-US" indexOf gives 2, so substring(0, 2) is "en"; a locale with no dash, such as
        // "fr", comes back whole; a null locale throws NullPointerException.
        int dash = locale.indexOf('-');
        return dash < 0 ? locale : locale.substring(0, dash);
    }

    /** The transport that tiles are fetched over (plain HTTP). */
    public final ResponseFactory getResponseFactory() {
        return tileTransport;
    }

    public final ClientSession getSession() {
        return session;
    }

    public final void registerProvider(NavLocationProvider provider) {
        providers.addElement(provider);
    }

    /** Stops the providers, the tile loaders and the session, and closes the stores. */
    public final void destroy() {
        // valid is cleared first, so isValid already reports false while the teardown below runs.
        valid = false;
        // Providers are stopped in registration order, then the list is emptied so a second
        // destroy does not stop them again.
        for (int i = 0; i < providers.size(); i++) {
            ((NavLocationProvider) providers.elementAt(i)).onDestroy();
        }
        providers.removeAllElements();
        NetworkContext.getInstance().abortAll();
        session.shutdown();
        AppContext.getInstance().shutdown();
        AnalyticsCache.close();
        PersistentStore.close();
        if (current == this) {
            current = null;
        }
    }

    // DataSource: the session's settings

    public final String getString(int key) {
        return AppContext.getInstance().getString(key);
    }

    public final boolean isEnabled(int key) {
        return AppContext.getInstance().isEnabled(key);
    }

    public final ServiceConfig getConfig() {
        return config;
    }

    /** The template library that the protocol and the guidance files are written with. */
    public final InputStream openStream() {
        // Reads the entry from the respak.zip asset anew on each call, and returns null, not an
        // empty stream, when the loader gives no data.
        byte[] data = new AssetBitmapLoader(context, "respak.zip").readAssetEntry(context, "directions/data.tpl");
        return data == null ? null : new ByteArrayInputStream(data);
    }

    public final String getFirst(Object key) {
        return null;
    }

    public final String getSecond(Object key) {
        return null;
    }
}
