/*
 * Holds one location reading, set only in the constructor: a PlaceQuery, an accuracy byte and
 * whether the fix is incomplete; the static unknownAccuracy holds -1.
 */
package zendelia;

public final class LocationFix {
    private PlaceQuery location;
    private byte accuracy;
    private boolean incomplete;
    public static byte unknownAccuracy = -1;

    public LocationFix(PlaceQuery location, byte accuracy, boolean incomplete) {
        this.location = location;
        this.accuracy = accuracy;
        this.incomplete = incomplete;
    }

    public final byte getAccuracy() {
        return this.accuracy;
    }

    public final boolean isIncomplete() {
        return this.incomplete;
    }

    public final PlaceQuery getLocation() {
        return this.location;
    }
}
