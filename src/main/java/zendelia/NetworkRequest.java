/*
 * Base for the server requests. Subclasses set inProgress while a query runs and clear it when
 * that query ends, and isRequestInProgress reports the flag. Both helpers read the same
 * "search-cookie" child, so a reply that has a payload for the next page is never complete.
 */
package zendelia;

import com.navbuilder.nb.Request;

/**
 * A request that runs a search or task on the server.
 */
public abstract class NetworkRequest implements Request {

    protected boolean inProgress;

    public abstract void cancelRequest();

    public boolean isRequestInProgress() {
        return inProgress;
    }

    /**
     * The reply's search cookie: the state the next page of results is asked with, or null when
     * the reply has none.
     */
    protected final Object readPayload(TreeNode reply) {
        BinaryPayload cookie = PlaceParser.parseProvider(reply, "search-cookie");
        return cookie == null ? null : cookie.getBytes();
    }

    /** Whether the reply's results are the last: a reply with more to come carries a cookie. */
    protected final boolean readComplete(TreeNode reply) {
        return !ChildElements.hasChild(reply, "search-cookie");
    }
}
