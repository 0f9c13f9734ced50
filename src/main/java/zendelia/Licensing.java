package zendelia;

/**
 * The SDK's licence: which features this installation may use. No feature is licensed here, so
 * every check refuses.
 */
public final class Licensing {

    private Licensing() {
    }

    /** Whether the feature is licensed: never, as no licence is installed. */
    public static boolean checkFeature(long feature) {
        return false;
    }
}
