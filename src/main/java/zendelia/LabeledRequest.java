/*
 * Search options whose writer is a FuelTypeFilter; the public constructor uses its string argument
 * as the request scheme.
 */
package zendelia;

public final class LabeledRequest extends SearchOptions {
    public LabeledRequest(final GeoCoordinate geoCoordinate, final String s) {
        this(geoCoordinate, s, null);
    }

    private LabeledRequest(final GeoCoordinate geoCoordinate, final String scheme, final String s) {
        super(geoCoordinate);
        this.scheme = scheme;
        this.writer = new FuelTypeFilter();
    }

    /**
     * Stores the label as the fuel type on the FuelTypeFilter created in the constructor.
     */
    public final void setLabel(final String fuelType) {
        ((FuelTypeFilter)this.writer).setFuelType(fuelType);
    }
}
