package com.valtevo.trax.shared.shape;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;
import com.valtevo.trax.shared.util.ArraysHelper;

import java.io.IOException;

/*
 * Polygon with a point-in-polygon test by ray casting (Jordan).
 */
public class Polygon implements Shape, Serialisable {

	private boolean changed = false; 	

	private Coord[] coords; 
	
	private Rectangle bounds;
	
	private Edge[] edges;
	
	/**
	 * Folds element hashes with prime 31; null elements contribute 0 and a null array gives 0.
	 */
	private static int hashCode(java.lang.Object[] pa){
		 final int prime = 31;
		    int result;
		    if (pa == null) {
		      result = 0;
		    } else {
		      result = 1;

		      for (int index = 0; index < pa.length; index++) {
		        result = prime * result + ((pa[index] == null) ? 0: pa[index].hashCode());
		      }
		    }
		    return result;
	}
	
	public Polygon(){	
	}

	public Polygon(Coord[] coords) {
		// At least three corners are required. The no-arg constructor leaves coords null until
		// deserialize or setCoords fills them.
		if (coords.length<3) throw new RuntimeException("too few Coords for constructing polygon: "+coords.length);
		this.coords = coords;
	}

	public boolean contains(CoordinateReferenceSystem refsys, Coord coord) {
		calcArtefacts();
		// Bounds and edges use raw x/y; refsys only reaches the bounds check.
		if (!bounds.contains(refsys, coord)) return false;
		
	    // Berechnen eines Punktes "weit rechts", in diese Richtung wird der "Strahl" gesendet 
		double xpolymax = getPolyXMax();
		
		//g = Strecke von Qp (Anfangspunkt) nach Qx1 (Endpunkt)
		Edge edge = new Edge(coord, new Coord(1+xpolymax,coord.getY()));
		
		int hits = 0; 
		for (int i = 0; i < edges.length; i++){ 
			if(echterSchnitt(edge,edges[i])){
				hits++;
			}			
		}
		// Odd crossing count means inside. Example: a point inside a square crosses only the right
		// edge, so hits is 1.
		return (hits%2 == 1);		
	}
	
	protected double getPolyXMax(){
		double x = Double.MIN_VALUE; 
		for (int i = 0; i < coords.length; i++) 
			if (coords[i].getX() > x) x = coords[i].getX();
		return x;
	}
	
	protected boolean isParallel(Edge first, Edge second) {
		 Coord vFirst = first.getEnd().subtract(first.getStart());
		 Coord vSecond = second.getEnd().subtract(second.getStart());
		 Coord cross = vFirst.crossProduct(vSecond);
		 // Near-zero cross product is treated as parallel, so overlapping collinear edges never
		 // count as a crossing.
		 return cross.length() < 1e-14;
	}
	
	protected boolean linkskurve(Coord a, Coord b, Coord c) {
	/*	prüfe ob der durch die Punkte <a,b,c> bestimmte Drehsinn links ist
	 */   
		return(area(a,b,c) > 0);  
	}
	
	 protected boolean echterSchnitt(Edge edge1, Edge edge2){ 
	    /*
		 * liefert wahr, falls die Strecken sich schneiden und nicht parallel sind
		 */ 
		Coord a, b, c, d;  // Start- und Endpunkt der Strecken g1 und g2

		a = edge1.start; b = edge1.end;
		c = edge2.start; d = edge2.end;

		boolean kollinear = isParallel(edge1, edge2); // Strecken sind parallel, es kommt <sowieso> kein Schnittpunkt zustande
		
		// Jeder Punkt c und d liegt auf einer anderen Seite zu der Strecke a-b, dann und nur dann wenn ...
		boolean l1 = linkskurve(a, b, c) ^ linkskurve(a, b, d); // XOR

		// ... Jeder Punkt a und b liegt auf einer anderen Seite zu der Strecke c-d
		boolean l2 = linkskurve(c, d, a) ^ linkskurve(c, d, b); 		

		// ... dann bedeutet das, dass die Strecken a-b und c-d  sich überschneiden. 
		
		return !kollinear && l1 && l2;
	}
	
	protected double area(Coord a, Coord b, Coord c){ 
	/*
	 * Returns the doubled signed area of the triangle a, b, c;
	 * Vorzeichen abhängig von der Reihenfolge der Punkte
	 */
	    return((b.getX() - a.getX())*(c.getY() - a.getY()) - (b.getY() - a.getY())*(c.getX() - a.getX()));
		
	}

	
	public Coord[] getCoords() {
		return coords;
	}

	public void setCoords(Coord[] coords) {
		this.coords = coords;
		// Forces edges and bounds to be rebuilt on the next contains or getBoundingBox.
		changed = true;
	}

	@Override
	public void deserialize(Serialisor s) throws IOException {
		s.readPolygon(this);	
		s.skipShortLenBytesOfNewerVersion();
	}

	@Override
	public void serialize(Serialisor s) throws IOException {
		s.writePolygon(this);
		s.writeZeroShortLenBytesForNewerVersion();
	}

	public void v1SkipAware(){}
	
	private void calcArtefacts(){
		if (changed || (edges==null)){
		 edges = calcEdges();
		 bounds = calcBoundingBox();
		 changed = false;
		}		
	}
	
	private Rectangle calcBoundingBox() {
		double boundsMinX = Double.MAX_VALUE;
		double boundsMinY = Double.MAX_VALUE;
		double boundsMaxX = -Double.MAX_VALUE;
		double boundsMaxY = -Double.MAX_VALUE;
		double x , y;
		for(int i=0; i<coords.length;i++){
			x = coords[i].getX();
			y = coords[i].getY();
			boundsMinX = Math.min(boundsMinX, x);
			boundsMaxX = Math.max(boundsMaxX, x);
			boundsMinY = Math.min(boundsMinY, y);
		    boundsMaxY = Math.max(boundsMaxY, y);
		}
		return new Rectangle(boundsMinX, boundsMinY, boundsMaxX, boundsMaxY);
	}
	
	private Edge[] calcEdges(){
		// n corners give n edges; the last edge closes the ring back to coords[0].
		Edge[] edges = new Edge[coords.length];
		for(int i=0; i<coords.length-1;i++){
			Edge e = new Edge(coords[i],coords[i+1]);
			edges[i] = e;
		}
		edges[coords.length-1] = new Edge(coords[coords.length-1],coords[0]);
        return edges;
	}
	
	@Override
	public Rectangle getBoundingBox(CoordinateReferenceSystem refSys) {
		calcArtefacts();
		return bounds;
	}

	@Override
	public int getMinDistanceToEnter(CoordinateReferenceSystem refSys, Coord p) {
		return 0; // TODO implement function for Polygon
	}

	@Override
	public int getMinDistanceToLeave(CoordinateReferenceSystem refSys, Coord p) {
		return 0; // TODO implement function for Polygon
	}
	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// Built only from coords, matching equals, which compares coords alone.
		result = prime * result + hashCode(coords);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Polygon other = (Polygon) obj;
		return ArraysHelper.equals(coords, other.coords);
	}
	
	
	
	
}
