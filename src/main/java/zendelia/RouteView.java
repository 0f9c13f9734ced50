/*
 * Route waypoint at a distance along an EventPlace that keeps the place, returned by getRoute, and
 * registers it through setSearchInfo.
 */
package zendelia;

public final class RouteView extends RouteWaypoint {

	private EventPlace route;

	public RouteView(EventPlace route, double distanceAlong) {
		super(route, distanceAlong);
		this.route = route;
		setSearchInfo(route);
	}

	@Override
	public final Business getPlace() {
		return super.getPlace();
	}

	public final EventPlace getRoute() {
		return route;
	}
	
}
