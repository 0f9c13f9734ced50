package zendelia;

import com.navbuilder.nb.RequestListener;

/**
 * RouteCallback - callback interface that receives the request result.
 */
public interface RouteCallback extends RequestListener {

    /**
     * onResult - called by system to pass the response result.
     *
     * @param requestBuf        the request buffer
     * @param responseHandler   the async response handler
     */
    void onResult(RequestBuffer requestBuf, AbstractResponseHandler responseHandler);
}
