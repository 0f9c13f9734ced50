/*
 * Contract for reporting Wi-Fi enabled status and state and registering a scan callback.
 */
package zendelia;

public abstract interface WifiStateProvider {
	public abstract void setCallback(WifiScanListener paramWifiStateCallback);

	public abstract boolean isWifiEnabled();

	public abstract int getWifiState();
}
