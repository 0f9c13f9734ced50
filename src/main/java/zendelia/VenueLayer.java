/*
 * Abstract base whose subclasses only supply the key string through getVenueKey.
 */
package zendelia;

/**
 * A layer of venues, keyed by the value its subclass names.
 */
public abstract class VenueLayer {

    protected abstract String getVenueKey();
}
