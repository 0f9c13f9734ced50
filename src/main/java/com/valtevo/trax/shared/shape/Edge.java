/*
 * Pair of endpoints that keeps the given Coords rather than copies, so changing one of them moves
 * the edge.
 */
package com.valtevo.trax.shared.shape;

/**
 * A line segment from start to end.
 */
public class Edge {

	Coord start;
	Coord end;

	public Edge(Coord start, Coord end) {
		this.start = start;
		this.end = end;
	}

	public Coord getStart() {
		return start;
	}

	public Coord getEnd() {
		return end;
	}
}
