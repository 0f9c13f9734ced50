/*
 * Holds one cached cell lookup: an optional location circle (null means the cell is known to have
 * no location), the time it was recorded, the key it is stored under, and the list links that
 * CellIdCache manages.
 */
package com.valtevo.trax.client.positiontrack.cellid;

import com.valtevo.trax.shared.shape.Circle;

import java.util.Date;

public class CellIdInfo {
		
	/**
	 * before points toward the newer end of the cache list and after toward the older end.
	 */
	public CellIdInfo before;
	public CellIdInfo after;
	
	private CellIdEntry cie;
	public void setCellIdEntry(CellIdEntry cie) {
		this.cie = cie;
	}
	
	private Circle coord;
	private long timeStamp;
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public CellIdInfo(Circle coord, long timeStamp) {
		this.coord = coord;
		this.timeStamp = timeStamp;
	}

	public Circle getCoord() {
		return coord;
	}
	
	public CellIdEntry getCellIdEntry() {
		return cie;
	}
	
	public boolean isUnknown() {
		return (coord == null);
	}
	
	public String toString() {
		return "coord=" + coord + ", timeStamp=" + new Date(timeStamp);
	}
	
	// unknown cells expire after one day, known locations after five days
	public boolean isValid() {
		// If the clock moves backwards, the difference is negative and the entry counts as valid.
		long timeDiff = System.currentTimeMillis() - timeStamp;
		return (isUnknown() ? timeDiff <= 86400000L : 
			timeDiff <= 432000000L); 
	}
}
