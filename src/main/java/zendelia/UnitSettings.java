package zendelia;

/**
 * Whether distances in guidance text are metric.
 */
public final class UnitSettings {

    public static boolean useMetric = true;

    private UnitSettings() {
    }
}
