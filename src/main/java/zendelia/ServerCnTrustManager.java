package zendelia;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the platform's default X509 trust manager. Client checks and accepted issuers go straight
 * to it. Server checks first run its chain validation, then require the leaf certificate's first
 * subject CN to equal the TLS_SERVER_CN setting from HostInfoProvider. Construction throws
 * SecurityException if the default factory cannot be created or does not return exactly one
 * X509TrustManager.
 */
final class ServerCnTrustManager implements X509TrustManager {
    private HostInfoProvider settings;
    private X509TrustManager delegate;

    ServerCnTrustManager(final HostInfoProvider settings) throws SecurityException {
        this.settings = settings;
        this.delegate = loadDefaultTrustManager();
    }

    private static X509TrustManager loadDefaultTrustManager() throws SecurityException {
        final TrustManagerFactory instance;
        try {
            instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            instance.init((KeyStore)null);
        }
        catch (KeyStoreException ex) {
            throw new SecurityException("KSE: " + ex);
        }
        catch (NoSuchAlgorithmException ex2) {
            throw new SecurityException("NSAE: " + ex2);
        }
        final TrustManager[] trustManagers = instance.getTrustManagers();
        // Anything other than exactly one manager of type X509TrustManager is rejected.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new SecurityException("more than one trust manager");
        }
        return (X509TrustManager)trustManagers[0];
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] array, final String s) throws CertificateException {
        this.delegate.checkClientTrusted(array, s);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] array, final String s) throws CertificateException {
        // Chain validation runs first, so a chain it rejects fails with its exception before the
        // CN is checked.
        this.delegate.checkServerTrusted(array, s);
        // The first entry of a server chain is the end-entity certificate, which is the one whose
        // CN matters.
        final X509Certificate x509Certificate = array[0];
        final LinkedList list = new LinkedList();
        // Splits the principal string on commas. For example, "CN=alpha, O=beta" gives the tokens
        // "CN=alpha" and " O=beta".
        final StringTokenizer stringTokenizer = new StringTokenizer(x509Certificate.getSubjectX500Principal().toString(), ",");
        while (stringTokenizer.hasMoreTokens()) {
            final String nextToken = stringTokenizer.nextToken();
            final int index = nextToken.indexOf("CN=");
            if (index >= 0) {
                // The + 3 skips the "CN=" prefix, so "CN=alpha" yields "alpha".
                list.add(nextToken.substring(index + 3));
            }
        }
        // The array stays null when no CN is found, which the match below treats as failure.
        String[] o = null;
        if (!list.isEmpty()) {
            o = new String[list.size()];
            list.toArray(o);
        }
        // The first CN of the subject must match the configured server CN
        final String property = this.settings.getProperty("TLS_SERVER_CN");
        // Case-sensitive exact match. A missing or empty setting also fails, so no server passes
        // unless TLS_SERVER_CN is configured.
        final boolean b = property != null && !"".equals(property) && o != null && o.length > 0 && property.equals(o[0]);
        if (!b) {
            throw new CertificateException("NBI - server CN check failed");
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
