package zendelia;

import com.navbuilder.nb.RequestListener;
import com.navbuilder.nb.Request;

/**
 * Receives the result of an authentication request as a {@link GpsFix2}.
 */
public interface ResponseHandler3 extends RequestListener {

    /**
     * Called with the result of the request.
     * 
     * @param gpsFix
     *            The returned result
     * @param request
     *            The request that completed
     */
    void onResponse(GpsFix2 gpsFix, Request request);
}
