package zendelia;

/**
 * Creates operations for a VectorListener and exposes the session and the preference store.
 */
public interface RequestFactory {
    WifiScanProvider createOperation(VectorListener vectorListener);

    ResponseFactory getSession();

    ResourceStore getPreferences();
}
