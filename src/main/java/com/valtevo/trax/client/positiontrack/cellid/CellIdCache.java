/*
 * Caches cell-tower location lookups in a Hashtable keyed by CellIdEntry, and also in a doubly
 * linked list through each CellIdInfo's before/after fields, with the newest entry at head and the
 * oldest at tail. The constructor reloads the cache from the storage handler, and run() serialises
 * it back under the same key. Saving walks from tail to head, and loading re-adds records in that
 * order through the private add, so the recency order survives a round trip and expired records
 * are dropped. All public methods are synchronized on the instance.
 */
package com.valtevo.trax.client.positiontrack.cellid;

import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.shape.Circle;
import com.valtevo.trax.shared.shape.Coord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

public class CellIdCache implements Runnable {

	private static final String cacheStorageKey =
		"com.valtevo.trax.client.positiontrack.cellid.CellIdCache";
	
	/**
	 * Holds each CellIdEntry and its CellIdInfo; the linked list must contain exactly the same
	 * CellIdInfo objects so that eviction and serialisation agree with the table.
	 */
	private Hashtable entries = new Hashtable();
	
	private CellIdInfo head;
	private CellIdInfo tail;
	private IStorageHandler storageHandler;
	
	
	public CellIdCache(IStorageHandler storageHandler) {
		this.storageHandler = storageHandler;
		loadContent();
	}
	
	public synchronized void add(int cid, int lac, int mcc, int mnc, Circle coord) {
		add(cid, lac, mcc, mnc, new CellIdInfo(coord, System.currentTimeMillis()));
	}
	
	private void add(int cid, int lac, int mcc, int mnc, CellIdInfo cii) {
		CellIdEntry cie = new CellIdEntry(cid, lac, mcc, mnc);
		cii.setCellIdEntry(cie);		
		
		// A key that is already present is unlinked first, so the new info replaces it at the head
		// with a fresh timestamp instead of leaving a stale node in the list.
		CellIdInfo e  = (CellIdInfo)entries.get(cie);
		if (e != null) {
			remove(cie, (CellIdInfo) entries.get(cie));
		}
		
		// evict the least recently added entry once the cache is full
		if (entries.size() > 100) {
			// The check runs before the put: with 101 entries the tail is evicted, leaving 100,
			// and the put brings it back to 101, so the cache holds at most 101 entries.
			remove(tail.getCellIdEntry(), tail);
		}
		
		entries.put(cie, cii);
		if (head == null) {
			head = cii;
			tail = cii;
			cii.before = null;
			cii.after = null;
		} else {
			cii.after = head;
			head = cii;
			cii.after.before = cii;
		}
	}
	
	/**
	 * Unlinks cii by patching its neighbours' pointers; when cii is the head, head moves to
	 * cii.after, and when cii is the last node, tail moves to cii.before.
	 */
	private void remove(CellIdEntry cie, CellIdInfo cii) {
		entries.remove(cie);
		if (cii.before == null) {
			head = cii.after;
			if (cii.after != null) {
				cii.after.before = null;
			}
		} else {
			cii.before.after = cii.after;
			if (cii.after != null) {
				cii.after.before = cii.before;
			} else {
				tail = cii.before;
			}
		}
	}
	
	public synchronized void markAsUnknown(int cid, int lac, int mcc, int mnc) {
		// A null coordinate records the cell as unknown, which CellIdInfo treats as valid for a
		// shorter time than a known location.
		add(cid, lac, mcc, mnc, new CellIdInfo(null, System.currentTimeMillis()));
	}
	
	public synchronized CellIdInfo get(int cid, int lac, int mcc, int mnc) {
		CellIdInfo res = (CellIdInfo)entries.get(new CellIdEntry(cid, lac, mcc, mnc));
		// Expired entries are reported as absent but stay in the table until they are replaced or
		// evicted.
		return ((res != null) && (res.isValid())) ? res : null;
	}
	
	public synchronized String toString() {
		StringBuffer sb = new StringBuffer();
		int l = entries.size();
		sb.append(l + " entries in total:\n");
		// Walks from oldest to newest by temporarily moving the tail field, because
		// printCellIdInfo reads tail; tail is restored afterwards.
		CellIdInfo last = tail;
		for (int i = 0; i<l; i++) {
			printCellIdInfo(sb);
			sb.append("\n\n");
			
			if (tail.before != null) {
				tail = tail.before;
			}
		}
		tail = last;
		
		return sb.toString();
	}
	
	private void printCellIdInfo(StringBuffer sb) {
		sb.append("CID: " + tail.getCellIdEntry().getCid());
		sb.append(", LAC: " + tail.getCellIdEntry().getLac());
		sb.append(", MCC: " + tail.getCellIdEntry().getMcc());
		sb.append(", MNC: " + tail.getCellIdEntry().getMnc());
		sb.append(", coords: " + tail.getCoord());
		sb.append(", timestamp: " + new Date(tail.getTimeStamp()));
	}
	
	private void writeCellIdInfo(DataOutputStream daos) throws IOException {
		Util.writeInt(daos, tail.getCellIdEntry().getCid());
		Util.writeInt(daos, tail.getCellIdEntry().getLac());
		Util.writeInt(daos, tail.getCellIdEntry().getMcc());
		Util.writeInt(daos, tail.getCellIdEntry().getMnc());
		Circle c = tail.getCoord();
		if (c != null) {
			Util.writeBoolean(daos, true);
			Util.writeDouble(daos, tail.getCoord().getCenter().getLat());
			Util.writeDouble(daos, tail.getCoord().getCenter().getLon());
			Util.writeInt(daos, tail.getCoord().getRadius());
		} else {
			Util.writeBoolean(daos, false);
		}
		Util.writeLong(daos, tail.getTimeStamp());	
	}

	/**
	 * Reads fields in exactly the order writeCellIdInfo writes them: four ints, a presence flag,
	 * then optional lat, lon and radius, then the timestamp.
	 */
	private void readCellIdInfo(DataInputStream dais) throws IOException {
		int cid = Util.readInt(dais);
		int lac = Util.readInt(dais);
		int mcc = Util.readInt(dais);
		int mnc = Util.readInt(dais);
		Circle c = null;
		
		if (Util.readBoolean(dais)) {
			c = new Circle(new Coord(Util.readDouble(dais), Util.readDouble(dais), 0), 
				Util.readInt(dais));
		}
		CellIdInfo cidi = new CellIdInfo(c, dais.readLong());
		// Records already expired at load time are skipped rather than added.
		if (cidi.isValid()) {
			add(cid, lac, mcc, mnc, cidi);
		}
	}

	/**
	 * Runs as a Runnable so persistence can be scheduled by the caller; failures are only logged
	 * at level 7 and never propagate.
	 */
	public synchronized void run() {
		try {
			storageHandler.store(cacheStorageKey, store());
		} catch (Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7, 
					"[CellIdCache] Exception during serialization of CellIdCache " + e, e);
			}
		} 
	}
		
	private byte[] store() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		int l = entries.size();
		// The stream begins with the entry count, which load uses as its loop bound.
		daos.writeInt(l);
		CellIdInfo last = tail;
		for (int i = 0; i<l; i++) {
			writeCellIdInfo(daos);
			if (tail.before != null) {
				tail = tail.before;
			}
		}
		tail = last;
		return baos.toByteArray();
	}
	
	private void load(byte[] restoredCellData) throws IOException {
		// Null means nothing has been stored yet, and the cache starts empty.
		if (restoredCellData != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(restoredCellData);
			DataInputStream dais = new DataInputStream(bais);
			int size = dais.readInt();
			for (int i = 0; i<size; i++) {
				readCellIdInfo(dais);
			}			
		}
	}
	
	private void loadContent() {
		try {
			// If reading fails partway, the entries already added before the exception remain in
			// the cache.
			load(storageHandler.read(cacheStorageKey));
	   	
		} catch (Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7, 
					"[CellIdCache] Exception during deserialization of CellIdCache " + e, e);
			}					
		} 		
	}
}
