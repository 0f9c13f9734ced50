/*
 * A filter list named "all" that filters on a "fuel-type" attribute. The public constructor uses
 * "r" and also adds user source 0.
 */
package zendelia;

public final class FuelTypeFilter extends FilterList {

    public FuelTypeFilter() {
        this("r");
        addUserSource((byte)0);
    }

    private FuelTypeFilter(String fuelType) {
        name = "all";
        setFuelType(fuelType);
    }

    public final void setFuelType(String s)
    {
        putFilter(new KeyValueAttribute("fuel-type", s));
    }
}
