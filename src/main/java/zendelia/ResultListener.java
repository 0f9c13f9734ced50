/*
 * A Request that also receives RequestEvent objects through onEvent.
 */
package zendelia;

import com.navbuilder.nb.Request;

public interface ResultListener extends Request {
    void onEvent(RequestEvent requestEvent);
}
