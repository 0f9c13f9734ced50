package zendelia;

/**
 * A source of location fixes that a location request runs: the GPS or the network. A source
 * that only starts and stops updates gets the other calls from these.
 */
public interface LocationUpdateSource {

    boolean startUpdates();

    boolean stopUpdates();

    default boolean start() {
        return startUpdates();
    }

    /** Whether the source can give fixes now. */
    default boolean isAvailable() {
        return true;
    }

    default boolean isActive() {
        return false;
    }

    default void cancel() {
        stopUpdates();
    }

    default void abort() {
        stopUpdates();
    }

    default void onLocationError(int errorCode) {
    }
}
