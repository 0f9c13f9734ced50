/*
 * Adds the config delivery to the generic request callbacks; AnalyticsUploadQuery calls it just
 * before onRequestComplete.
 */
package zendelia;

import com.navbuilder.nb.Request;
import com.navbuilder.nb.RequestListener;

/**
 * Receives the analytics configuration the server answers an upload with.
 */
public interface AnalyticsListener extends RequestListener {

    void onResponse(AnalyticsConfig config, Request request);
}
