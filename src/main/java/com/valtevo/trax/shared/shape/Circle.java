/*
 * Represents a circle as a center Coord and an integer radius, and answers containment,
 * bounding-box and distance queries against a CoordinateReferenceSystem. The bounding box is
 * computed lazily and cached in bounds. It is keyed by the reference system id, and the setters
 * invalidate it through the changed flag. contains first rejects points outside the cached box,
 * then compares the system's distance with the radius. Serialisation delegates to the Serialisor
 * and appends an empty trailer.
 */
package com.valtevo.trax.shared.shape;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.coordref.CoordinateTransformer;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class Circle implements Shape, Serialisable{
	
	    private static final long serialVersionUID = 1L;
		private boolean changed = false; 
		private Rectangle bounds;
		private Coord center;
		private int radius;
		/**
		 * Starts at 0, but the first lookup still recomputes because bounds starts null.
		 */
		private byte lastRefSysId; // last used refsys --> for recalculation
		
		public Circle() {
			super();
		}

		public Circle(Coord center, int radius) {
			super();
			this.center = center;
			this.radius = radius;
		}
		public Coord getCenter() {
			return center;
		}
		
		public void setCenter(Coord center) {
			this.center = center;
			changed = true;
		}
		
		public int getRadius() {
			return radius;
		}
		
		public String toString() {
		   return "[Circle: radius="+radius+", center="+center+"]";	
		}
		
		public void setRadius(int radius) {
			this.radius = radius;
			changed = true;
		}
				
		@Override
		public void serialize(Serialisor s) throws IOException {
			// The trailer write must follow the circle so that deserialize can read and then skip
			// in the same order.
			s.writeCircle(this);	
			s.writeZeroShortLenBytesForNewerVersion();
		}
		@Override
		public void deserialize(Serialisor s) throws IOException {
			s.readCircle(this);		
			s.skipShortLenBytesOfNewerVersion();
		}
		
		public void v1SkipAware(){}

		@Override
		public boolean contains(CoordinateReferenceSystem refSys, Coord p) {
			// Must run before bounds is read, since bounds stays null until the first calculation.
			calcArtefacts(refSys);
			   if (!bounds.contains(refSys, p)) return false;
			   return (refSys.getDistance(center, p) <= radius);
		}
		
		private Rectangle calcBoundingBox(CoordinateReferenceSystem refSys) {
			// Only reference system id 1 is handled; any other id throws, so contains and
			// getBoundingBox fail for it.
			switch(refSys.getId()){
			case 1 :
				double latmin, latmax, lngmin, lngmax;
                double ew, nw;
                int zone;
				boolean north;
				CoordinateTransformer trans = new CoordinateTransformer();
				// Projects the center to UTM, shifts easting and northing by radius in both
				// directions, and projects the two corners back, giving a box around the circle in
				// the original coordinates.
				trans.geo2utm(center.getY(), center.getX());
				ew = trans.getUTMEW();
				nw = trans.getUTMNW();
				zone = trans.getUTMZone();
				north = trans.isUTMNorth();
				trans.utm2geo(zone, north , ew-radius, nw-radius); 
				latmin = trans.getWGS84Lat();
				lngmin = trans.getWGS84Long();
				trans.utm2geo(zone, north , ew+radius, nw+radius); 
				latmax = trans.getWGS84Lat();
				lngmax = trans.getWGS84Long();
				double tmp;
				// The back-projected corners can come out in either order, so min and max are
				// swapped when reversed.
				if (lngmin>lngmax){ tmp = lngmax; lngmax = lngmin; lngmin = tmp;}
				if (latmin>latmax){ tmp = latmax; latmax = latmin; latmin = tmp;}
				
				return new Rectangle(latmin, lngmin, latmax, lngmax);
		    default :
		    	throw new RuntimeException("unknown CoordinateReference system type: "+refSys.getId()+", "+refSys);

			} // end of switch		
		}
		
		public Rectangle getBoundingBox(CoordinateReferenceSystem refSys) {
			calcArtefacts(refSys);	
			return bounds;
		}
		
		private void calcArtefacts(CoordinateReferenceSystem refSys){
			// Recomputes after a setter ran, before the first calculation, or when a different
			// reference system id is passed than last time.
			if (changed || (bounds==null) || (lastRefSysId != refSys.getId())){
				bounds = calcBoundingBox(refSys);
			    changed = false;
			    lastRefSysId = refSys.getId();
			}		
		}

		@Override
		public int getMinDistanceToEnter(CoordinateReferenceSystem refSys, Coord p) {
		  return calcDist(true, refSys, p);
		}

		@Override
		public int getMinDistanceToLeave(CoordinateReferenceSystem refSys, Coord p) {
		  return calcDist(false, refSys, p);
		}
	
		private int calcDist(boolean enter, CoordinateReferenceSystem refSys, Coord p) {
		  // The distance is truncated to int. With radius 100, a point at distance 30 gives 70 to
		  // leave and -70, clamped to 0, to enter; at distance 130 it gives 30 to enter and 0 to
		  // leave.
		  int dist = (int) refSys.getDistance(p, center);
		  int res = radius - dist;
		  if (enter)res *= -1;
		  return (res>0)?res:0;
		}
		
	    @Override
	    public boolean equals(Object obj) {
	    if (obj instanceof Circle){
	    	Circle other = (Circle)obj;
	    	if (other.getCenter().equals(getCenter()) && (other.getRadius() == getRadius())) return true;
	    }
	    return false;
        }

	    @Override
	    public int hashCode() {
	    	// Uses the same center and radius as equals, so equal circles hash alike.
	    	return 31 * (getCenter() == null ? 0 : getCenter().hashCode()) + getRadius();
	    }
	

}
