/*
 * Tracks the home mobile country code, persisting it as one 4-byte int under "home_MCC". create()
 * builds the single instance, and init() must run before setMCC or isRoaming do anything, since
 * both check for a storage handler. The first MCC seen when none is stored becomes home. Any later
 * MCC different from the last one seen calls TraXClient.MCCChanged, and isRoaming compares the
 * last seen MCC with the stored home value.
 */
package com.valtevo.trax.client.positiontrack.cellid;

import com.valtevo.trax.client.IRoamingMonitor;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.shared.io.logging.TraXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Remembers the home MCC and notifies the client when the MCC changes.
 */
public class RoamingMonitor implements IRoamingMonitor {
	
	private static RoamingMonitor instance;
	
	private IStorageHandler storageHandler;
	private TraXClient tc = null;
	/**
	 * Holds the last MCC seen; it starts as the stored home value, or -1 if none is stored.
	 */
	private int mcc = -1;

	public static void create() {
		if (instance == null) {
			instance = new RoamingMonitor();
		}
	}
	
	public static RoamingMonitor instance() {
		return instance;
	}
	
	public void init(TraXClient tc, IStorageHandler storageHandler) {
		this.storageHandler = storageHandler;
		this.tc = tc;
		this.mcc = checkForMCC();
	}

	public void setMCC(int MCC) {
		if (storageHandler != null) {
			// With no home stored, the first MCC is saved as home; mcc then equals MCC, so the
			// change check below does not fire on that first call.
			if (mcc == -1) {
				mcc = MCC;
				storeMCC(MCC);
			}

			if (MCC != mcc) {
				mcc = MCC;
				tc.MCCChanged();
			}
		}
	}

	/**
	 * @return whether the last MCC seen differs from the stored home MCC
	 */
	public boolean isRoaming() {
		// The home value is re-read from storage on each call.
		return storageHandler != null && mcc != checkForMCC();
	}

	private int checkForMCC() {
		byte[] bMCC = storageHandler.read("home_MCC");
		if (bMCC != null) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(bMCC);
				DataInputStream dis = new DataInputStream(bis);
				int i = dis.readInt();
				dis.close();
				bis.close();
				return i;
			} catch (IOException e) {
				TraXLog.log(7, "Exception while reading \"home MCC\"", e);
			}
		}
		// Both a missing key and a read error yield -1, which setMCC treats as having no home MCC.
		return -1;
	}

	private void storeMCC(int mcc) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(mcc);
			storageHandler.store("home_MCC", bos.toByteArray());
			dos.close();
			bos.close();
		} catch (IOException e) {
			TraXLog.log(7, "Exception while storing \"home MCC\"", e);
		}
	}
}
