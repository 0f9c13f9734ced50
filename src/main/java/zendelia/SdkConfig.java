/*
 * One shared instance is created when the class loads. restricted starts false, and this class has
 * no setter for it.
 */
package zendelia;

/**
 * How the SDK is configured for this application. A restricted configuration raises the level of
 * the route request types to at least 101.
 */
public final class SdkConfig {

    private static SdkConfig instance = new SdkConfig();

    private boolean restricted;

    public static SdkConfig getInstance() {
        return instance;
    }

    public final boolean isRestricted() {
        return restricted;
    }
}
