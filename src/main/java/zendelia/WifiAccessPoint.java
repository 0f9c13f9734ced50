/*
 * Holds one Wi-Fi access point reading, identified by its BSSID and by an entry type that is
 * passed up to KeyedEntry.
 */
package zendelia;

import java.util.Vector;

/**
 * @exclude
 * Data type to hold Wi-Fi access point data.
 */
public final class WifiAccessPoint extends KeyedEntry {

	private String bssid;

	private long timestamp = -1;

	private String ssid = "";

	private int frequency = -1;

	private Vector entries = null;

	/**
	 * With this constructor, timestamp and frequency stay at -1, and entries stays null until
	 * setEntries is called.
	 */
	public WifiAccessPoint(String bssid, int type) {
		super(type);
		this.bssid = bssid;
	}

	public WifiAccessPoint(String bssid, int type, long timestamp, String ssid, int frequency) {
		super(type);
		this.bssid = bssid;
		this.timestamp = timestamp;
		this.ssid = ssid;
		this.frequency = frequency;
	}

	public final String getBssid() {
		return bssid;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final int getFrequency() {
		return frequency;
	}

	public final Vector getEntries() {
		return entries;
	}

	/**
	 * The Vector is kept as given, not copied, and getEntries returns that same object.
	 */
	public final void setEntries(Vector entries) {
		this.entries = entries;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final String getSSID() {
		return ssid;
	}
}
