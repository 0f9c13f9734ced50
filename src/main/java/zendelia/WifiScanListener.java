/*
 * A single callback fired once a Wi-Fi scan is finished.
 */
package zendelia;

/**
 * Told when a Wi-Fi scan has finished.
 */
public interface WifiScanListener {

    void onScanComplete();
}
