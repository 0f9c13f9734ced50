/*
 * Adapts a RouteResult to RouteInformation. Origin, destination, distance and route id come from
 * the route. The bounding box is built from the first two segment points. getManeuverList loads
 * locale-specific direction and image templates and wraps each non-null segment in a
 * ManeuverAdapter.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Maneuver;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Place;
import com.alvatec.map.route.RouteInformation;

import java.util.Vector;

final class RouteInfoAdapter implements RouteInformation {

	/**
	 * Static, so each new adapter replaces the context that every instance uses for maneuvers.
	 */
	private static NBIContext context;
	private RouteResult route;
	private ValueSource[] mapTiles = new TemplateLoader[3];


	public RouteInfoAdapter(NBIContext context, Object route) {
		super();
		RouteInfoAdapter.context = context;
		this.route = (RouteResult) route;
	}

	@Override
	public final BoundingBox getBoundingBox() {
		final int descFactor = 10;
		BoundingBox bbox = null;
		double bbMinLat, bbMinLon, bbMaxLat, bbMaxLon, bbLatDiff, bbLonDiff;
		Coordinates lowerLeft, upperRght;

		// With fewer than two segments the box is null. Only segments 0 and 1 are used, padded by
		// a tenth of their span on each side; latitudes 10 and 20 give 9 to 21.
		if (route.getSegments().length >= 2) {
			bbMinLat = Math.min(route.getSegments()[0].getLatitude(),
					route.getSegments()[1].getLatitude());
			bbMaxLat = Math.max(route.getSegments()[0].getLatitude(),
					route.getSegments()[1].getLatitude());
			bbMinLon = Math.min(route.getSegments()[0].getLongitude(),
					route.getSegments()[1].getLongitude());
			bbMaxLon = Math.max(route.getSegments()[0].getLongitude(),
					route.getSegments()[1].getLongitude());
			bbLonDiff = bbMaxLon - bbMinLon;
			bbLatDiff = bbMaxLat - bbMinLat;

			lowerLeft = new Coordinates(bbMinLat - bbLatDiff / descFactor,
					bbMinLon - bbLonDiff / descFactor);
			upperRght = new Coordinates(bbMaxLat + bbLatDiff / descFactor,
					bbMaxLon + bbLonDiff / descFactor);
			bbox = new BoundingBox(lowerLeft, upperRght);
		}

		return bbox;
	}

	@Override
	public final double getDelay() {
		// Reports the distance of segment 0, as returned by the route.
		return route.getSegmentDistance(0);
	}

	@Override
	public final Place getDestination() {
		Place destination = new Place(route.getEndPoint());
		return destination;
	}

	@Override
	public final double getDistance() {
		return route.getTotalDistance();
	}

	@Override
	public final Object getInternalObject() {
		return this.route;
	}

	@Override
	public final ManeuverList getManeuverList() {
		String locale = ((ContextWrapper) RouteInfoAdapter.context.getInternalObject()).getLocale();
		// Any locale starting with "es", in any case, picks the Spanish directions; all others use
		// English.
		String shortLocal = locale.toLowerCase().startsWith("es") ? "es" : "en";

		// The three template loaders are rebuilt on every call and shared by all maneuvers through
		// one DirectionResources.
		mapTiles[0] = new TemplateLoader(RouteInfoAdapter.context, "data.tpl", "directions-" + shortLocal + ".tps");

		mapTiles[1] = new TemplateLoader(RouteInfoAdapter.context, "data.tpl", "images.tps");
		mapTiles[2] = new TemplateLoader(RouteInfoAdapter.context, "data.tpl", "images.tps");

		DirectionResources dres = new DirectionResources(this.mapTiles);

		int numberOfSegments = route.getSegmentCount();
		Vector maneuvers = new Vector(numberOfSegments);
		NavigationState segment;
		Maneuver currentManeuver;

		for (int i = 0; i < numberOfSegments; i++) {

			segment = route.getSegment(i);
			// Null segments are skipped, but each Maneuver keeps its segment index i, so indices
			// can have gaps.
			if (segment != null) {
				currentManeuver = new Maneuver(i, new ManeuverAdapter(
						RouteInfoAdapter.context, segment, this.route, dres));
				maneuvers.addElement(currentManeuver);
			}

		}

		ManeuverList manvrList = new ManeuverList(maneuvers, route.getRouteID(),
				this);

		return manvrList;
	}

	@Override
	public final Place getOrigin() {
		Place origin = new Place(route.getStartPoint());
		return origin;
	}

	@Override
	public final short getRouteError() {
		return route.getRouteError();
	}

	@Override
	public final byte[] getRouteID() {
		return route.getRouteID();
	}

	@Override
	public final double getTime() {
		// Reports the duration of segment 0, as returned by the route.
		return route.getSegmentDuration(0);
	}

	@Override
	public final boolean hasMoreResults() {
		// Always false: one adapter holds one route.
		return false;
	}

}
