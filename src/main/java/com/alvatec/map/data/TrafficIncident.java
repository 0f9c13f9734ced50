/*
 * Exposes an engine TrafficIncident2 through the public API; each getter reads the wrapped object
 * on every call, and the class keeps no copy of its values.
 */
package com.alvatec.map.data;

import zendelia.TrafficIncident2;

/**
 * A traffic incident on the map: where, on which road, how severe and what it is.
 */
public class TrafficIncident {

    private TrafficIncident2 incident;

    public TrafficIncident(TrafficIncident2 incident) {
        this.incident = incident;
    }

    public String getRoad() {
        return incident.getRoad();
    }

    public String getDescription() {
        return incident.getDescription();
    }

    public int getSeverity() {
        return incident.getSeverity();
    }

    public int getType() {
        return incident.getType();
    }
}
