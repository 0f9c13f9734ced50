/*
 * Supplies host, port and properties from a ServiceConfig. setSource derives the host name, either
 * raw or prefixed by the encoded authentication token and a dot, and takes the port from the
 * config's buffer size, using 8128 when that is zero or negative. getProperty reads straight from
 * the stored config.
 */
package zendelia;

/**
 * An implementation of the HostInfoProvider interface built from a
 * service configuration.
 */
public final class ServerEndpoint implements HostInfoProvider {
    private String hostName;
    private int port;
    private ServiceConfig source;
    private boolean useRawHostName;

    public ServerEndpoint(ServiceConfig jo, boolean useRawHostName) {
        this.useRawHostName = useRawHostName;
        setSource(jo);
    }

    final void setSource(ServiceConfig cfg) {
        source = cfg;

        if (useRawHostName) {
            hostName = cfg.getHostName();
        } else {
            hostName = ByteCodec.encode(cfg.getAuthenticationToken()) + "." + cfg.getHostName();
        }

        port = cfg.getBufferSize();
        if (port <= 0) {
            port = 8128;
        }
    }

    @Override
    public final int getPortNumber() {
        return port;
    }

    @Override
    public final String getHostName() {
        return hostName;
    }

    @Override
    public final String getProperty(String propertyName) {
        return source.getProperty(propertyName);
    }
}
