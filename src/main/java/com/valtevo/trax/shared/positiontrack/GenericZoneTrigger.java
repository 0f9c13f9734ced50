/*
 * Classifies a coordinate against a pair of shapes: inside the inner shape, outside the outer
 * shape, or in the band between them. test checks the inner shape first, so a point inside both
 * counts as inside, and a null shape is simply skipped. The distance methods delegate to the inner
 * shape for entering and to the outer shape for leaving. Both shapes are written and read through
 * Serialisor, followed by its newer-version length bytes.
 */
package com.valtevo.trax.shared.positiontrack;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.shape.GenericShape;

import java.io.IOException;

/**
 * <p> Base class to define zones of shape, which determines if a coordinate is placed in this zone.
 *
 * @see ZoneTrigger
 */
public class GenericZoneTrigger implements ZoneTrigger {
    private GenericShape innerShape;
    private GenericShape outerShape;

    public GenericZoneTrigger(GenericShape innerShape, GenericShape outerShape) {
        this.innerShape = innerShape;
        this.outerShape = outerShape;
    }

    /**
     * Construct empty.
     */
    public GenericZoneTrigger() {
    }

    /**
     * @return 1 if inside the inner shape, 2 if outside the outer shape, 0 otherwise
     */
    public byte test(CoordinateReferenceSystem refSys, Coord c) {
        if (innerShape != null && innerShape.contains(refSys, c)) return (byte) 1;
        if (outerShape != null && !outerShape.contains(refSys, c))
            return (byte) 2;

        // Example: a point outside the inner shape but still inside the outer shape returns 0, so
        // callers see no change while it stays in that band.
        return (byte) 0;
    }

    public void serialize(Serialisor s) throws IOException {
        s.writeGenericZoneTrigger(this);
        s.writeZeroIntLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException {
        s.readGenericZoneTrigger(this);
        s.skipIntLenBytesOfNewerVersion();
    }

    public void v1SkipAware() {
    }

    public String toString() {
        return new StringBuffer().append(" GenericZoneTrigger: innerShape=").append(innerShape).append(", outerShape=").append(outerShape).toString();
    }

    public GenericShape getInnerShape() {
        return innerShape;
    }

    public void setInnerShape(GenericShape innerShape) {
        this.innerShape = innerShape;
    }

    public GenericShape getOuterShape() {
        return outerShape;
    }

    public void setOuterShape(GenericShape outerShape) {
        this.outerShape = outerShape;
    }

    public int getMinDistanceToEnter(CoordinateReferenceSystem cr, Coord c) {
        // Requires a non-null innerShape; unlike test, this method has no null check.
        return innerShape.getMinDistanceToEnter(cr, c);
    }

    public int getMinDistanceToLeave(CoordinateReferenceSystem cr, Coord c) {
        // Requires a non-null outerShape; the distance comes from the shape's own
        // getMinDistanceToLeave.
        return outerShape.getMinDistanceToLeave(cr, c);
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GenericZoneTrigger other = (GenericZoneTrigger) obj;
        // Two null shapes count as equal; otherwise equality goes to the shape's own equals, and
        // the outer shape is compared the same way below.
        if ((this.innerShape != other.innerShape && (this.innerShape == null || !this.innerShape.equals(other.innerShape)))) {
            return false;
        }
        return this.outerShape == other.outerShape || (this.outerShape != null && this.outerShape.equals(other.outerShape));
    }
}
