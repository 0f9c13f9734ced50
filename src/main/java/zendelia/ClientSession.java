/*
 * Contract for a session that exposes its configuration, connection data and response stream, and
 * that registers listeners and requests so they can be added, removed, told of errors and shut
 * down.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.io.InputStream;

public interface ClientSession {

    ServiceConfig getConfig();

    HostInfoProvider getState();

    AttributeTable getConnection();

    byte[] getPayload();

    InputStream getInputStream();

    int getCodeFor(String taskType);

    void reportError(NBException err);

    ResponseFactory getResponse();

    void addListener(RequestResult listener);

    void removeListener(RequestResult listener);

    void shutdown();

    void addRequest(BaseRequest request);

    void removeRequest(BaseRequest r);
}
