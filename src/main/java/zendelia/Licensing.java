/*
 * Gates features by identifier; checkFeature never returns normally, so code after a call to it
 * never runs.
 */
package zendelia;

/**
 * The SDK's licence: which features this installation may use. No feature is licensed here, so
 * every check refuses.
 */
public final class Licensing {

    private Licensing() {
    }

    /**
     * Refuses the feature: no licence is installed, so this always throws a SecurityException
     * naming the feature, and the caller's work does not begin.
     */
    public static void checkFeature(long feature) {
        throw new SecurityException("feature " + feature + " is not licensed");
    }
}
