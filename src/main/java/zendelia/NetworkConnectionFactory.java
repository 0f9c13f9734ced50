/*
 * Creates a connection for a host, but first checks through ConnectivityManager that at least one
 * network is connected. A flag fixed at construction chooses between an HTTP downloader and a
 * socket connection.
 */
package zendelia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.UnknownHostException;

public class NetworkConnectionFactory implements ResponseFactory {

	private boolean useLegacyTransport = false;
	
	private android.content.Context context;
	
	public NetworkConnectionFactory() {		
	}

	public NetworkConnectionFactory(android.content.Context ctx, boolean useSocket) {		
		useLegacyTransport = true;
		context = ctx;
	}

	@Override
	public final HttpConnection process(HostInfoProvider hostInfo) throws SecurityException, IOException {
		
		boolean connected = false;

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected network is enough. If the system returns no network list, connected stays
		// false and the call fails below with UnknownHostException.
		NetworkInfo[] allNetworkInfo = connMgr.getAllNetworkInfo();
		if (allNetworkInfo != null) {
			connected =	false;
			for (NetworkInfo ni : allNetworkInfo) {
				connected = connected || ni.isConnected();
			}
		}

		if (!connected) {
			throw new UnknownHostException("No network available"); 			
		}
		
		// The flag set by the two-argument constructor selects HttpDownloader; otherwise a
		// SocketConnection that also receives the Context is returned.
		return useLegacyTransport ? 
				new HttpDownloader(hostInfo) :
				new SocketConnection(hostInfo, context);
	}
	
}
