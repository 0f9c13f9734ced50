/*
 * Creates an HttpConnection for a host once it has confirmed that at least one network on the
 * device is connected. The host's TLSMODE property decides between a TLS connection and a plain
 * socket connection, and both receive the host info and the Context.
 */
package zendelia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.UnknownHostException;

public class NetworkConnectionFactory2 implements ResponseFactory {
    private Context context;

    NetworkConnectionFactory2() {
    }

    public NetworkConnectionFactory2(Context context) {
        this.context = context;
    }

    @Override
    public final HttpConnection process(HostInfoProvider hostInfo) throws SecurityException, IOException {
        ConnectivityManager manager = (ConnectivityManager)this.context.getSystemService("connectivity");
        NetworkInfo[] networks = manager.getAllNetworkInfo();
        boolean connected = false;
        int length;
        int i;
        NetworkInfo info;
        // A null array from getAllNetworkInfo is treated the same as having no connected network.
        if(networks != null) {
            length = networks.length;

            for(i = 0; i < length; ++i) {
                info = networks[i];
                // After one connected network is found the flag stays true; the loop still visits
                // the remaining entries.
                if(connected || info.isConnected()) {
                    connected = true;
                }
            }
        }

        if(!connected) {
            // Reported as UnknownHostException, an IOException subtype, which fits the declared
            // throws clause.
            throw new UnknownHostException("No network available");
        } else {
            String tlsMode = hostInfo.getProperty("TLSMODE");
            // A null or empty TLSMODE selects SocketConnection; any other value, such as "1",
            // selects TlsConnection.
            boolean useTls = tlsMode != null && !"".equals(tlsMode);
            return (HttpConnection)(useTls?new TlsConnection(hostInfo, this.context):new SocketConnection(hostInfo, this.context));
        }
    }
}
