/*
 * Does its work in the constructor: each "place" child of the incidents node is parsed and
 * appended, in document order, to the route context's incident list. A null node adds nothing.
 */
package zendelia;

import java.util.Enumeration;

/**
 * Reads the traffic incidents along a route ("traffic-incidents" node, one "place" each) into the
 * route's context.
 */
public class TrafficIncidentHandler {

    public TrafficIncidentHandler(TreeNode incidents, RouteContext context) {
        if (incidents != null) {
            for (Enumeration places = incidents.childrenNamed("place"); places.hasMoreElements();) {
                context.getIncidents().addElement(PlaceXmlParser.parseTrafficIncident((TreeNode) places.nextElement()));
            }
        }
    }
}
