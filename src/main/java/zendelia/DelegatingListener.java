/*
 * Relays each AsyncQuery lifecycle callback (start, progress, error, completion) to a wrapped
 * SearchContext. Each relay runs the inherited AsyncQuery handling first and only then notifies
 * the wrapped context. All four overrides are final, so subclasses cannot change this order or
 * skip the forwarding. Subclasses share the protected listener field that receives the calls.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public abstract class DelegatingListener extends AsyncQuery {
    protected SearchContext listener;

    public DelegatingListener(final SearchContext listener) {
        this.listener = listener;
    }

    @Override
    public final void onStart(final BaseRequest baseRequest) {
        super.onStart(baseRequest);
        this.listener.onStart(baseRequest);
    }

    @Override
    public final void onProgress(final BaseRequest baseRequest, final int n) {
        super.onProgress(baseRequest, n);
        this.listener.onProgress(baseRequest, n);
    }

    @Override
    public final void onError(final BaseRequest baseRequest, final NBException ex) {
        super.onError(baseRequest, ex);
        this.listener.onError(baseRequest, ex);
    }

    @Override
    public final void onComplete(final BaseRequest baseRequest) {
        super.onComplete(baseRequest);
        this.listener.onComplete(baseRequest);
    }
}
