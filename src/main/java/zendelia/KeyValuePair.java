/*
 * Holds a string key and value. It also offers two static factories, each of which wraps an SDK
 * callback in a dispatcher and then builds a search request around it after checking the context.
 */
package zendelia;

import com.navbuilder.nb.NBContext;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        // The empty-string defaults are replaced at once by the arguments, so a null argument
        // still leaves the field null.
        this.key = "";
        this.value = "";
        this.key = key;
        this.value = value;
    }

    public static ActionTask createRequest(SearchEventHandler sdkCallback, NBContext context) {
        ResultDispatcher r = new ResultDispatcher(sdkCallback);
        // The dispatcher is built before the check; a null or invalid context throws
        // IllegalArgumentException.
        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        } else if (r != null) {
            return new EventSearchRequest(r);
        } else {
            throw new IllegalArgumentException("listener cannot be null");
        }
    }

    public static LocalSearchRequest createSearch(LocalSearchListener sdkCallback, NBContext context) {
        // Same pattern as createRequest: the listener is wrapped in an EventForwarder and a
        // LocalSearchRequest is returned.
        EventForwarder r = new EventForwarder(sdkCallback);
        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        } else if (r != null) {
            return new LocalSearchRequest(r);
        } else {
            throw new IllegalArgumentException("listener cannot be null");
        }
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
