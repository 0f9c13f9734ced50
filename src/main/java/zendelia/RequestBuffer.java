/*
 * getLocation defaults to getSource, so an implementation needs to supply only the source.
 */
package zendelia;

/**
 * A result that locates a place, such as a reverse geocode.
 */
public interface RequestBuffer {

    PlaceQuery getSource();

    default PlaceQuery getLocation() {
        return getSource();
    }
}
