/*
 * An X509 trust manager that forwards client and server certificate checks to the platform's
 * default X509TrustManager, looked up once per instance. If the default TrustManagerFactory yields
 * none or fails with a GeneralSecurityException, every check throws CertificateException and no
 * issuers are accepted.
 */
package zendelia;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    private final X509TrustManager delegate = systemTrustManager();

    // The platform's default trust manager, or null if none is available
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager in the returned array is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] cert, String alg) throws CertificateException {
        if (delegate == null) {
            throw new CertificateException("no trust manager available");
        }
        delegate.checkClientTrusted(cert, alg);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] cert, String alg) throws CertificateException {
        if (delegate == null) {
            throw new CertificateException("no trust manager available");
        }
        delegate.checkServerTrusted(cert, alg);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array when no delegate was found.
        return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
    }
}
