package zendelia;

public final class RouteView extends RouteWaypoint {

	private Route route;

	public RouteView(Route route, double distanceAlong) {
		super(route, distanceAlong);
		this.route = route;
		setSearchInfo(route);
	}

	@Override
	public final Business getPlace() {
		return super.getPlace();
	}

	public final Route getRoute() {
		return route;
	}
	
}
