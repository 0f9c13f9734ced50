/*
 * Combines circles and polygons into one region: a point belongs to it when it lies inside any
 * included shape and inside no excluded shape. The bounding box is the union of the included
 * shapes' boxes. It is cached per reference system id and invalidated only by the included-shape
 * setters, since excluded shapes cannot widen it. Distance queries walk the excluded and then the
 * included parts through calcMinDistance, which stops at the first zero.
 */
package com.valtevo.trax.shared.shape;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class GenericShape implements Shape, Serialisable{
	
	private Circle[] includedCircles;
	private String[] includedStrings;
	private Circle[] excludedCircles;
	private String[] excludedStrings;
	private Polygon[] includedPolygons;
	private Polygon[] excludedPolygons;
	private Rectangle bounds;
	private boolean changed = false; 
	private byte lastRefSysId; // last used refsys --> for recalculation
	
	public GenericShape(){
		
	}
	
	/**
	 * The arrays are stored as given, not copied; contains and the bounds calculation treat a null
	 * array as empty.
	 */
	public GenericShape(Circle[] includedCircles, Circle[] excludedCircles, Polygon[] includedPpolygons, Polygon[] excludedPolygons){
		this.includedCircles = includedCircles;
		this.excludedCircles = excludedCircles;
		this.includedPolygons = includedPpolygons;
		this.excludedPolygons = excludedPolygons;
	}
	
	public static GenericShape createByCircle(Circle c){
		// The other three arrays are empty rather than null.
		GenericShape r = new GenericShape(new Circle[]{c}, new Circle[]{}, new Polygon[]{}, new Polygon[]{});
		return r;
	}
	
	@Override
	public boolean contains(CoordinateReferenceSystem refSys, Coord p) {
		calcArtefacts(refSys);
		boolean included = false; // flag included-test passed 
		{
			// The box covers only included shapes, so this test rejects points outside all of them
			// before any per-shape test.
			if (!bounds.contains(refSys, p)) return false;

			if (!included && includedCircles!=null)
				for(int i=0; i<includedCircles.length;i++){
				  if (includedCircles[i].contains(refSys, p)){
					  included = true;
					  break;  // we are in "OR" case --> any option tested <true> raises the result
				  }
			}
			
			if (!included && includedPolygons!=null)
				for(int i=0; i<includedPolygons.length;i++){
				  if (includedPolygons[i].contains(refSys, p)){
					  included = true;
					  break; // we are in "OR" case --> any option tested <true> raises the result
				  }
				}
		} // end of the if-stage testing of "included complex" 
		
				
		// Exclusion is checked only once a point is included, and any excluded shape containing it
		// clears the result. For example, with an included circle of radius 100 and an excluded
		// circle of radius 20 at the same center, a point 50 away is inside and a point 10 away is
		// not.
		if (included && excludedCircles!=null)
				for(int i=0; i<excludedCircles.length;i++){
					if (excludedCircles[i].contains(refSys, p)){
					   included = false;
                       break;  // we are in "OR" case --> any option tested <true> lowers the result
					}
				}
		
		if (included && excludedPolygons!=null)
			for(int i=0; i<excludedPolygons.length;i++){
				if (excludedPolygons[i].contains(refSys, p)) {
				    included = false;
				    break; // we are in "OR" case --> any option tested <true> lowers the result
				}
			}
		
		return included;
	}
		
	@Override
	public Rectangle getBoundingBox(CoordinateReferenceSystem refSys) {
		calcArtefacts(refSys);	
		return bounds;
	}
	
	private void calcArtefacts(CoordinateReferenceSystem refSys){
		// Recomputed when the included shapes changed, nothing is cached or the reference system id changes.
		if (changed || (bounds==null) || (lastRefSysId != refSys.getId())){
			bounds = calcBoundingBox(refSys);
		    changed = false;
		    lastRefSysId = refSys.getId();
		}		
	}
	
	private Rectangle calcBoundingBox(CoordinateReferenceSystem refSys){
		Rectangle result = null;
		
		if (includedCircles != null) {
			for(int i=0; i<includedCircles.length;i++){
			  Rectangle newRec = includedCircles[i].getBoundingBox(refSys);
			  // The first box seeds the result, so union never receives null.
			  if (result==null) result = newRec; else result = Rectangle.union(result, newRec);
		  }
		}
		if (includedPolygons != null) {
			for(int i=0; i<includedPolygons.length;i++){
			  Rectangle newRec = includedPolygons[i].getBoundingBox(refSys);
			  if (result==null) result = newRec; else result = Rectangle.union(result, newRec);
		  }
		}		
		// With no included shapes the box shrinks to the origin point, and contains still returns
		// false because nothing sets included.
		if (result==null)result = new Rectangle(0,0,0,0);
		return result;
	}

	@Override
	public void deserialize(Serialisor s) throws IOException {
		s.readGenericShape(this);
		// Skips any trailing bytes after the fields, matching the empty trailer written by
		// serialize.
		s.skipShortLenBytesOfNewerVersion();		
	}

	@Override
	public void serialize(Serialisor s) throws IOException {
		s.writeGenericShape(this);	
		s.writeZeroShortLenBytesForNewerVersion();
	}

	public void v1SkipAware(){}
	
	public Circle[] getExcludedCircles() {
		return excludedCircles;
	}

	/**
	 * Does not set changed, because excluded shapes take no part in the cached bounds.
	 */
	public void setExcludedCircles(Circle[] excludedCircles) {
		this.excludedCircles = excludedCircles;
	}

	public Polygon[] getExcludedPolygons() {
		return excludedPolygons;
	}

	public void setExcludedPolygons(Polygon[] excludedPolygons) {
		this.excludedPolygons = excludedPolygons;
	}

	public String[] getExcludedStrings() {
		return excludedStrings;
	}

	public void setExcludedStrings(String[] excludedStrings) {
		this.excludedStrings = excludedStrings;
	}

	public Circle[] getIncludedCircles() {
		return includedCircles;
	}

	public void setIncludedCircles(Circle[] includedCircles) {
		this.includedCircles = includedCircles;
		this.changed = true;
	}

	public Polygon[] getIncludedPolygons() {
		return includedPolygons;
	}

	public void setIncludedPolygons(Polygon[] includedPolygons) {
		this.includedPolygons = includedPolygons;
		this.changed = true;
	}

	public String[] getIncludedStrings() {
		return includedStrings;
	}

	public void setIncludedStrings(String[] includedStrings) {
		this.includedStrings = includedStrings;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Lists only circles and omits null or empty arrays; non-empty output starts with a
		// separator.
		if ((this.includedCircles != null) && (this.includedCircles.length > 0)){ 
		 sb.append("; included circles: ");
		 for(int i=0;i<this.includedCircles.length;i++){
		   sb.append(this.includedCircles[i]+" ");
		 }
		}
		if ((this.excludedCircles != null) && (this.excludedCircles.length > 0)){ 
		 sb.append("; excluded circles: ");
			 for(int i=0;i<this.excludedCircles.length;i++){
			   sb.append(this.excludedCircles[i]+" ");
			 }
		}
		
		return sb.toString();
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
		// MAX_VALUE means no finite distance was found, and it is returned as is when every array
		// is null or empty.
		int min = Integer.MAX_VALUE;
		/*
		 * 1. Entfernungen zu den ausgeschlossenen Teilen des Shapes.
		 * 2. Entfernungen zu den eingeschlossenen Teilen des Shapes.
		 * Ist eine Entfernung <= 0, ist 0 das Ergebnis, sonst das Minimum.
		 */
		{
			// When entering, a positive distance to leave the excluded shapes is returned at once.
			// calcMinDistance yields 0 if the point lies outside any one of them, and then the
			// included shapes decide. Example: a point 5 from the center of an excluded circle of
			// radius 20 gives 15.
			if (enter) { // wir sind aktuell ausserhalb des Shapes (?)
		    if ((excludedCircles!=null) && (excludedCircles.length>0)){
				 int nextMin = calcMinDistance(false, excludedCircles, refSys, p);
				 if (nextMin>0) return nextMin;
				}
				
				if ((excludedPolygons!=null) && (excludedPolygons.length>0)){
					 int nextMin = calcMinDistance(false, excludedPolygons, refSys, p);
					 if (nextMin>0) return nextMin;
				} 
			}
			else{
				// wir sind innerhalb des Shapes (?)
				int nextMin = calcMinDistance(true, excludedCircles, refSys, p);
				if (nextMin<=0) return 0; 
				if (nextMin<min) min = nextMin;
				nextMin = calcMinDistance(true, excludedPolygons, refSys, p);
				if (nextMin<=0) return 0; 
				if (nextMin<min) min = nextMin;	
			}
		}		
		/*
		 * Iteration über alle eingeschlossenen Polygone/Kreise
		 */
		{
			// Included parts use the same direction as the query. A zero from any of them ends
			// with 0; otherwise the smallest positive value from both stages wins.
			int nextMin = calcMinDistance(enter, includedCircles, refSys, p);
			if (nextMin<=0) return 0;
			if (nextMin<min) min=nextMin;
			
			nextMin = calcMinDistance(enter, includedPolygons, refSys, p);
			if (nextMin<=0) return 0;
			if (nextMin<min) min=nextMin;			
		}
		return min;
	}
	
	/**
	 * Returns 0 as soon as one shape reports 0 or less, and otherwise the smallest distance; a
	 * null array gives MAX_VALUE. Example: distances 40 and 25 give 25, while 40, 0 and 25 stop at
	 * the second and give 0.
	 */
	private int calcMinDistance(boolean enter, Shape[] shapes, CoordinateReferenceSystem refSys, Coord p){
		int min = Integer.MAX_VALUE;
		if (shapes!=null) {
			int l=shapes.length;
			for (int i=0; i<l; i++){
				Shape s = shapes[i];
				int dist;
				if (enter) dist = s.getMinDistanceToEnter(refSys, p);
				else dist = s.getMinDistanceToLeave(refSys, p);
				if (dist<=0) return 0;
				if (dist<min)min=dist;
			}
		 return min;
		}
		else return min;
	}
	
	
}
