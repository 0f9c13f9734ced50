/*
 * The streams come straight from the socket that openSocket must assign to the protected field.
 * Until it does, openInputStream and getOutputStream throw NullPointerException and close does
 * nothing.
 */
package zendelia;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection over a TCP socket to the host and port the provider names. The socket is opened in
 * the constructor, through connectSocket, which subclasses may replace (for TLS), and which by
 * default calls openSocket.
 */
public abstract class BaseSocketConnection implements HttpConnection {

    protected Socket socket;
    protected Context context;

    protected BaseSocketConnection(HostInfoProvider hostInfoProvider, Context context) throws IOException, SecurityException {
        // context is set before connectSocket runs, so an override of openSocket can use it; the
        // subclass's own field initializers have not run at that point.
        this.context = context;
        connectSocket(hostInfoProvider);
    }

    protected void connectSocket(HostInfoProvider hostInfoProvider) throws IOException, SecurityException {
        openSocket(hostInfoProvider);
    }

    protected abstract void openSocket(HostInfoProvider hostInfoProvider) throws IOException, SecurityException;

    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
