/*
 * Holds nothing: its constructor accepts a LocationSource and does not store it.
 */
package zendelia;

public final class RoutingHolder {


    public RoutingHolder(LocationSource locsrc) {
    }
}
