/*
 * Opens the SocketConnection's socket over TLS, building a fresh SSLContext for each connection to
 * the provider's host and port; setup failures surface as SecurityException.
 */
package zendelia;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class TlsConnection extends SocketConnection
{

  public TlsConnection(HostInfoProvider hostinfoprovider, Context context)
    throws IOException, SecurityException
  {
    super(hostinfoprovider, context);
  }

  @Override
  protected final void connectSocket(HostInfoProvider hostinfoprovider)
    throws IOException, SecurityException
  {
    try {
      SSLContext sslcontext = SSLContext.getInstance("TLS");
      TrustManager[] pTrustManagers;
      // Unless TLSMODE is exactly INSECURE, certificates are checked by a ServerCnTrustManager
      // built from the provider; a null array makes SSLContext.init fall back to the default trust
      // managers.
      if (!"INSECURE".equals(hostinfoprovider.getProperty("TLSMODE")))
        pTrustManagers = new TrustManager[] { new ServerCnTrustManager(hostinfoprovider) };
      else
        pTrustManagers = null;
      sslcontext.init(null, pTrustManagers, null);

      socket = sslcontext.getSocketFactory().createSocket(
          hostinfoprovider.getHostName(), hostinfoprovider.getPortNumber());
    } catch (NoSuchAlgorithmException nsae) {
      throw new SecurityException("TLS not supported");
    } catch (KeyManagementException kme) {
      throw new SecurityException("KME: " + kme);
    }
  }

}
