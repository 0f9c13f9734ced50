/*
 * Pairs a channel item with a distance in metres, both fixed at construction; nothing checks
 * either value.
 */
package com.valtevo.trax.client.content;

import com.valtevo.trax.shared.content.ChannelItem;

/**
 * A channel item and its distance in metres from a point.
 */
public class DistanceToChannelItem {

	private final ChannelItem item;
	private final double distance;

	public DistanceToChannelItem(ChannelItem item, double distance) {
		this.item = item;
		this.distance = distance;
	}

	public ChannelItem getItem() {
		return item;
	}

	public double getDistance() {
		return distance;
	}
}
