package zendelia;

/**
 * Creates operations for a VectorListener and exposes the session and the preference store.
 */
public interface RequestFactory {
    RequestOperation createOperation(VectorListener vectorListener);

    ResponseFactory getSession();

    ResourceStore getPreferences();
}
