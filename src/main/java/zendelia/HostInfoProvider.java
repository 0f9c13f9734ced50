/*
 * Supplies a host name, a port number and string properties looked up by key.
 */
package zendelia;

public interface HostInfoProvider {
    int getPortNumber();

    String getHostName();

    String getProperty(String key);
}
