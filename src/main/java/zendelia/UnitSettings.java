/*
 * Holds one public, writable static threshold; the class has no instances.
 */
package zendelia;

/**
 * How guidance text writes distances: below useMetric kilometers (or miles) one decimal is kept,
 * above it whole units.
 */
public final class UnitSettings {

    /**
     * Non-final, so a change affects every later reader in the process.
     */
    public static double useMetric = 10.0;

    private UnitSettings() {
    }
}
