/*
 * A RouteWaypoint that also keeps its WeatherReport owner; setOwner stores the owner and hands the
 * same object to setSearchInfo, and getPlace just defers to the superclass.
 */
package zendelia;

public final class TrackLayer extends RouteWaypoint {
    private WeatherReport owner;

    public TrackLayer(WeatherReport ep, double defaultEstimate) {
        super(ep, defaultEstimate);
        setOwner(ep);
    }

    public final void setOwner(WeatherReport value) {
        owner = value;
        setSearchInfo(value);
    }

    @Override
    public final Business getPlace() {
        return super.getPlace();
    }

    public final WeatherReport getOwner() {
        return owner;
    }
}
