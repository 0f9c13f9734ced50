/*
 * Reports the serving cell and signal strength of a GSM or CDMA phone from Android's
 * TelephonyManager, or fixed CDMA values on the emulator. start obtains the manager and registers
 * a listener for signal strength only. The two cell-info getters re-read the cached cell fields
 * through refreshCellLocation when they are 15 seconds old. They then take the signal strength
 * from the CellInfoManager singleton and build a CdmaCellInfo or CellTowerInfo. After destroy the
 * manager is gone, and the getters fall back to no phone type and an empty neighbor list.
 */
package zendelia;

import android.content.Context;
import android.os.Build;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.LinkedList;
import java.util.List;

/**
 * Cell tower source backed by TelephonyManager. Cell location fields are cached and re-read only
 * when the cache is 15 seconds old or more.
 */
class TelephonyCellInfoSource extends CellInfoSource
{
    private TelephonyManager telephonyManager;

    /**
     * Cached cell fields, 0 until the first read and -1 when a read found no location. GSM uses
     * cellId, locationAreaCode and the two codes; CDMA uses baseStationId, systemId and networkId.
     */
    private int cellId = 0;
    private int baseStationId, locationAreaCode = 0;
    private int systemId, mobileCountryCode = 0;
    private int networkId, mobileNetworkCode = 0;
    /**
     * Overwritten from CellInfoManager each time getCdmaCellInfo or getGsmCellInfo builds a
     * result.
     */
    int signalStrength = 0;

    /**
     * Starts at 0, so the first getter call sees at least 15000 ms elapsed and reads the cell
     * location.
     */
    private long lastLocationTime = 0;
    private boolean isEmulator = false;

    long cachedTimestamp = 0;
    /**
     * Returned whenever there is no TelephonyManager; it is always the same instance, so anything
     * added to it would show in every later result.
     */
    private List<NeighboringCellInfo> emptyNeighboringCells = new LinkedList<NeighboringCellInfo>();

    private PhoneStateListener phoneStateListener = new SignalStrengthListener(this);

    public TelephonyCellInfoSource()
    {
    }

    final void refreshCellLocation()
    {
	// Does nothing before start, after destroy, or on the emulator; lastLocationTime is not
	// updated, so every later getter call tries again.
	if ((telephonyManager == null) || (isEmulator)) return;

	// Phone types other than GSM and CDMA match no case and leave every field unchanged.
	switch (getPhoneType()) {
	case TelephonyManager.PHONE_TYPE_NONE:
	    break;
	case TelephonyManager.PHONE_TYPE_GSM:
	    {
		GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
		if (location != null) {
		    cellId = location.getCid();
		    locationAreaCode = location.getLac();

		    // Operator is MCC (3 digits) followed by MNC
		    String networkOperator = telephonyManager.getNetworkOperator();
		    // The first three digits are the country code and the rest is the network code, so
		    // "310260" gives 310 and 260. A parse failure keeps the previous codes.
		    if ((networkOperator != null) && (networkOperator.length() > 0))
			try {
			    mobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
			    mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
			} catch (NumberFormatException e) { }
		} else  {
		    // -1 marks all four GSM fields as unknown when there is no location.
		    cellId = -1;
		    locationAreaCode = -1;
		    mobileCountryCode = -1;
		    mobileNetworkCode = -1;
		}
	    }
	    break;
	case TelephonyManager.PHONE_TYPE_CDMA:
	    {
		CdmaCellLocation location = (CdmaCellLocation) telephonyManager.getCellLocation();
		if (location != null) {
		    baseStationId = location.getBaseStationId();
		    systemId = location.getSystemId();
		    networkId = location.getNetworkId();
		} else {
		    baseStationId = -1;
		    systemId = -1;
		    networkId = -1;
		}
	    }
	}

	// Stamped for every phone type, including NONE, so the next re-read waits another 15 seconds.
	lastLocationTime = System.currentTimeMillis();
    }

    @Override
    public final boolean start(Context context)
    {
	// These product names are treated as the emulator, which then reports CDMA and fixed cell
	// values.
	if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))
	    isEmulator = true;

	// Null when the context has no telephony service; start then returns false and the getters
	// behave as after destroy.
	telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	if (telephonyManager != null) {
	    // Only signal strength changes are pushed; cell location is polled by refreshCellLocation.
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	    return true;
	}

	return false;
    }

    @Override
    public final void destroy()
    {
	// The listener is unregistered before the manager is dropped. Afterwards the getters report
	// PHONE_TYPE_NONE and the empty list, unless running on the emulator.
	if (telephonyManager != null)
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

	telephonyManager = null;
    }

    @Override
    public final int getSignalStrength()
    {
	return signalStrength;
    }

    @Override
    public final List<NeighboringCellInfo> getNeighboringCellInfo()
    {
	if (telephonyManager != null)
	    return telephonyManager.getNeighboringCellInfo();
	else
	    return emptyNeighboringCells;
    }

    @Override
    public final int getPhoneType()
    {
	// The emulator check comes first, so CDMA is reported there even before start or after
	// destroy.
	if (isEmulator)
	    return TelephonyManager.PHONE_TYPE_CDMA;
	else if (telephonyManager != null)
	    return telephonyManager.getPhoneType();
	else
	    return TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public final CdmaCellInfo getCdmaCellInfo()
    {
	CdmaCellInfo info = null;
	if (isEmulator)
	    // fixed values when running in the emulator
	    info = new CdmaCellInfo(2, 55, 5778, -87);
	else if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

	    // re-read the cell location if the cached one is 15 seconds old or more
	    long timeSpan = System.currentTimeMillis() - lastLocationTime;
	    // With a read at time t, a call at t+14999 ms reuses the cached fields and a call at
	    // t+15000 re-reads them.
	    if (timeSpan >= 15000) refreshCellLocation();

	    // getInstance(null) returns the existing singleton without starting its provider again.
	    CellInfoManager manager = CellInfoManager.getInstance(null);
	    // With no CellInfoManager yet, the last stored signalStrength is reused.
	    if (manager != null) signalStrength = manager.getSignalStrength();

	    info = new CdmaCellInfo(systemId, networkId, baseStationId, signalStrength);
	}

	return info;
    }

    @Override
    public final CellTowerInfo getGsmCellInfo()
    {
	// On the emulator getPhoneType reports CDMA, so this always returns null there.
	CellTowerInfo info = null;
	// Returns null for any phone type other than GSM.
	if (getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
	    long timeSpan = System.currentTimeMillis() - lastLocationTime;
	    if (timeSpan >= 15000) refreshCellLocation();

	    CellInfoManager manager = CellInfoManager.getInstance(null);
	    if (manager != null) signalStrength = manager.getSignalStrength();

	    info = new CellTowerInfo(mobileCountryCode, mobileNetworkCode, locationAreaCode, cellId, signalStrength);
	}

	return info;
    }
}
