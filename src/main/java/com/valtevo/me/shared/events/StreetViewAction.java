package com.valtevo.me.shared.events;

/** shows the event's position in street view */
public class StreetViewAction extends MapAction {
}
