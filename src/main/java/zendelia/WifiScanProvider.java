/*
 * Abstracts the Wi-Fi scanner: start scans, check that Wi-Fi is on, and read the last scan's
 * access points and time.
 */
package zendelia;

import java.util.Vector;

/**
 * The platform's Wi-Fi scanner: scans on request and reports the access points it saw.
 */
public interface WifiScanProvider {

    void setListener(VectorListener listener);

    boolean startScan();

    long getLastScanTime();

    Vector<WifiAccessPoint> getAccessPoints();

    boolean isWifiEnabled();
}
