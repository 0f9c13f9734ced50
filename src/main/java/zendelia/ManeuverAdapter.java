package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;

/**
 * Gives a public Maneuver the values of one segment of a route: its point, distance and time
 * from the segment, its text and icon from the route's guidance templates.
 */
public final class ManeuverAdapter {

    private NBIContext context;
    private NavigationState segment;
    private RouteResult route;
    private DirectionResources resources;

    public ManeuverAdapter(NBIContext context, NavigationState segment, RouteResult route, DirectionResources resources) {
        this.context = context;
        this.segment = segment;
        this.route = route;
        this.resources = resources;
    }

    public final Coordinates getPoint() {
        GeoPoint point = segment.getStep();
        return new Coordinates(point.latitude, point.longitude);
    }

    public final double getDistance() {
        return segment.getDistance();
    }

    /** The segment's travel time; the segment keeps it under getBearing. */
    public final double getTime() {
        return segment.getBearing();
    }

    /** The guidance text of the maneuver, its spans joined; distances metric unless imperial. */
    public final String getDescription(int index, boolean imperial) {
        FormattedTextList text = route.getManeuver(index, false, resources, !imperial);
        StringBuilder description = new StringBuilder();
        for (int i = 0; text != null && i < text.getFormattedTextCount(); i++) {
            String span = text.getFormattedText(i).getText();
            if (span != null && span.length() > 0) {
                if (description.length() > 0 && description.charAt(description.length() - 1) != ' ') {
                    description.append(' ');
                }
                description.append(span);
            }
        }
        return description.toString();
    }

    /** The icon of the maneuver: its image id in the guidance templates. */
    public final String getRoutingIcon(int index) {
        return route.getInstruction(index, 0, resources);
    }
}
