/*
 * Abstract search request created through a factory. create checks the context before the
 * listener, so an invalid context is reported even when the listener is also null. It then returns
 * a SearchRequest2Impl bound to the listener.
 */
package zendelia;

import com.navbuilder.nb.NBContext;

public abstract class SearchRequest2 extends NetworkRequest {
    protected SearchRequest2() {
    }

    public static SearchRequest2 create(final ResponseListener responseListener, final NBContext context) throws IllegalArgumentException {
        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (responseListener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        return new SearchRequest2Impl(responseListener);
    }

    public abstract void execute(final LabeledRequest p0) throws IllegalStateException;
}
