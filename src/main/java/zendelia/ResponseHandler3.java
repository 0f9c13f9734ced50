package zendelia;

import com.navbuilder.nb.RequestListener;
import com.navbuilder.nb.ServiceRequest;

/**
 * Receives the result of an authentication request as a {@link GpsFix}.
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
    void onResponse(GpsFix gpsFix, ServiceRequest request);
}
