/*
 * Immutable key of four ints. equals and hashCode use the same four fields, so equal entries
 * always hash alike.
 */
package com.valtevo.trax.client.positiontrack.cellid;

/**
 * Identifies a cell tower: cell id, location area code, mobile country and network code. Equal
 * by all four, as it is the key of the cell cache.
 */
public class CellIdEntry {

	private final int cid;
	private final int lac;
	private final int mcc;
	private final int mnc;

	public CellIdEntry(int cid, int lac, int mcc, int mnc) {
		this.cid = cid;
		this.lac = lac;
		this.mcc = mcc;
		this.mnc = mnc;
	}

	public int getCid() {
		return cid;
	}

	public int getLac() {
		return lac;
	}

	public int getMcc() {
		return mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CellIdEntry))
			return false;
		CellIdEntry e = (CellIdEntry) o;
		return cid == e.cid && lac == e.lac && mcc == e.mcc && mnc == e.mnc;
	}

	public int hashCode() {
		// Example: cid 1, lac 2, mcc 3 and mnc 4 give ((1*31+2)*31+3)*31+4 = 31810. Larger values
		// may overflow int, which only changes the hash.
		return ((cid * 31 + lac) * 31 + mcc) * 31 + mnc;
	}
}
