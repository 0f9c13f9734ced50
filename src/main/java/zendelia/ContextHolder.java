/*
 * Takes a LocationSource when constructed and keeps no state from it.
 */
package zendelia;

public final class ContextHolder {
    public ContextHolder(final LocationSource locationSource) {
    }
}
