/*
 * A PositionChecker that also carries a type code telling which kind of job it is.
 */
package com.valtevo.trax.shared.positiontrack;

/**
 * A reporting rule that the server sends as a typed job (4 zone, 5 grid cell).
 */
public interface PositionUpdateJob extends PositionChecker {

	byte getType();
}
