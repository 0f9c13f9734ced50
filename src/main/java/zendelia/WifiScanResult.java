/*
 * Holds a Wi-Fi access point's MAC address and signal strength, filled in through setters;
 * NetworkLocationProvider2 adds both to its location request. The signal strength is zero until it
 * is set.
 */
package zendelia;

public final class WifiScanResult {
    private String macAddress;
    private int signalStrength = 0;

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final int getSignalStrength() {
        return signalStrength;
    }
}
