/*
 * Opens a plain java.net.Socket to the host name and port from the HostInfoProvider. The Socket
 * constructor connects at once and throws IOException if the connection fails.
 */
package zendelia;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

public class SocketConnection extends BaseSocketConnection {
    public SocketConnection(final HostInfoProvider hostInfoProvider, final Context context) throws IOException, SecurityException {
        super(hostInfoProvider, context);
    }

    @Override
    protected final void openSocket(final HostInfoProvider hostInfoProvider) throws IOException, SecurityException {
        this.socket = new Socket(hostInfoProvider.getHostName(), hostInfoProvider.getPortNumber());
    }
}
