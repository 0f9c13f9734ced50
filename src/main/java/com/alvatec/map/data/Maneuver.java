/*
 * Exposes one maneuver of a route by asking a ManeuverAdapter. Position, distance and time come
 * straight from the adapter, while the text and the icon are looked up by this maneuver's index.
 */
package com.alvatec.map.data;

import zendelia.ManeuverAdapter;

/**
 * One maneuver of a route: where it is, how far and how long it takes, what to do (as text) and
 * the icon that shows it.
 */
public class Maneuver {

    private int index;
    private ManeuverAdapter adapter;

    public Maneuver(int index, ManeuverAdapter adapter) {
        this.index = index;
        this.adapter = adapter;
    }

    public int getIndex() {
        return index;
    }

    public Coordinates getPoint() {
        return adapter.getPoint();
    }

    /** In meters. */
    public double getDistance() {
        return adapter.getDistance();
    }

    /** In seconds. */
    public double getTime() {
        return adapter.getTime();
    }

    /** The instruction, with distances in miles and feet when imperial is set. */
    public String getDescription(boolean imperial) {
        // The index given to the constructor picks which maneuver's text the adapter returns.
        return adapter.getDescription(index, imperial);
    }

    /** The name of the maneuver's icon, for MapUtils.getRoutingIconImage. */
    public String getRoutingIcon() {
        return adapter.getRoutingIcon(index);
    }
}
