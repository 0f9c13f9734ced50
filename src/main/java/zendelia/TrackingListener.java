/*
 * Callback interface for location tracking: new fixes, failures, the end of tracking, and each
 * query type sent, plus the VectorListener scan callbacks.
 */
package zendelia;

/**
 * Follows the device and the SDK's traffic: GPS fixes, Wi-Fi scans (as a VectorListener), the
 * query types sent, and failures of the tracking.
 */
public interface TrackingListener extends VectorListener {

    void onLocationUpdate(GpsFix2 fix);

    void onFailure(Throwable error);

    /** The tracking stopped. */
    void onDetached();

    /** A query of this type was sent. */
    void onStateChanged(String queryType);
}
