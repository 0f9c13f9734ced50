/*
 * Axis-aligned box given by minimum and maximum x and y, used as the bounding box of the other
 * shapes and as a Shape itself. Containment ignores the reference system and includes the edges,
 * while intersects uses strict comparisons. union builds a new box and leaves both inputs
 * unchanged.
 */
package com.valtevo.trax.shared.shape;

import com.valtevo.trax.shared.coordref.CoordinateReferenceSystem;
import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class Rectangle implements Serialisable, IRectangle, Shape{
	
	private double xmin = 0;
	private double xmax = 0;
	private double ymin = 0;
	private double ymax = 0;
	
	public Rectangle(){
		
	}
	
	/**
	 * The argument order is xmin, ymin, xmax, ymax, unlike toString, which prints
	 * xmin/xmax/ymin/ymax. No check is made that each minimum is not above its maximum.
	 */
	public Rectangle(double xmin, double ymin, double xmax, double ymax){
		super();
		this.xmax = xmax;
		this.xmin = xmin;
		this.ymax = ymax;
		this.ymin = ymin;
	}
	
	@Override
	public boolean contains(CoordinateReferenceSystem refSys, Coord coord) {
		return contains(coord.getX(),coord.getY());
	}
	
	private boolean contains(double x, double y){
		// Edges count as inside: for box (0,0)-(10,5), point (10,5) is contained.
		if (x>=xmin && y>=ymin && x<=xmax && y<=ymax) return true;
		return false;
	}
	
	public static Rectangle union(Rectangle a, Rectangle b){
		return new Rectangle(Math.min(a.xmin,b.xmin),Math.min(a.ymin,b.ymin),Math.max(a.xmax,b.xmax),Math.max(a.ymax,b.ymax));			
	}

	@Override
	public Rectangle getBoundingBox(CoordinateReferenceSystem refSys) {
		// Returns this same instance, so setters called on the result change this rectangle.
		return this;
	}

	@Override
	public double getXmax() {
		return xmax;
	}

	@Override
	public double getXmin() {
		return xmin;
	}

	@Override
	public double getYmax() {
		return ymax;
	}

	@Override
	public double getYmin() {
		return ymin;
	}

	public void setXmax(double xmax) {
		this.xmax = xmax;
	}

	public void setYmax(double ymax) {
		this.ymax = ymax;
	}

	public void setYmin(double ymin) {
		this.ymin = ymin;
	}

	public void setXmin(double xmin) {
		this.xmin = xmin;
	}
	
	public String toString(){	
		return xmin+"/"+xmax+"/"+ymin+"/"+ymax;
	}

	


	@Override
	public int getMinDistanceToEnter(CoordinateReferenceSystem refSys, Coord p) {
		// Both distance methods return 0 whatever the point is.
		return 0;
	}

	@Override
	public int getMinDistanceToLeave(CoordinateReferenceSystem refSys, Coord p) {
		return 0;
	}

	@Override
	public Coord getCenter() {
		// Takes the midpoint of each axis: box (0,0)-(10,4) gives (5,2).
		return new Coord((getXmin()+getXmax())/2,(getYmin()+getYmax())/2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a Rectangle.
		if (getClass() != obj.getClass()){
			return false;
		}
		
		Rectangle other = (Rectangle) obj;
		if (xmax != other.xmax){
			return false;
		}
		if (xmin != other.xmin){
			return false;
		}
		if (ymax != other.ymax){
			return false;
		}
		if (ymin != other.ymin){
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + hashOf(xmax);
		result = 31 * result + hashOf(xmin);
		result = 31 * result + hashOf(ymax);
		result = 31 * result + hashOf(ymin);
		return result;
	}

	private static int hashOf(double d) {
		// Adding 0.0 turns -0.0 into 0.0, matching the == comparison in equals.
		long bits = Double.doubleToLongBits(d + 0.0);
		return (int) (bits ^ (bits >>> 32));
	}

	public void v1SkipAware(){}
	
	@Override
	public void deserialize(Serialisor s) throws IOException {
		s.readRectangle(this);
		s.skipShortLenBytesOfNewerVersion();
	}

	@Override
	public void serialize(Serialisor s) throws IOException {
		s.writeRectangle(this);	
		s.writeZeroShortLenBytesForNewerVersion();
	}

	public boolean intersects(Rectangle o) {
		// Comparisons are strict, so boxes that only share an edge, such as (0,0)-(10,5) and
		// (10,0)-(20,5), do not intersect.
		return (o.xmin<xmax && o.xmax > xmin && o.ymin < ymax && o.ymax > ymin);
	}

}
