package zendelia;

/**
 * Creates operations for a VectorListener and exposes the session and the preference store.
 */
public interface RequestFactory {
    WifiScanProvider createOperation(VectorListener vectorListener);

    ResponseFactory getSession();

    ResourceStore getPreferences();

    /** The request that uploads analytics records and reports the answer to the listener. */
    static ResultListener createUploadRequest(AnalyticsListener listener, Object network) {
        return new AnalyticsUploadQuery(listener);
    }
}
