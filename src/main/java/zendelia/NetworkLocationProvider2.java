package zendelia;

import android.telephony.NeighboringCellInfo;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

import java.util.List;

/**
 * LocationProvider class for providing the location information based on the network information like Cell ID
 * 
 */
public class NetworkLocationProvider2 extends ListenerRelay implements LocationUpdateSource {
    private NetworkLocationListener listener = null;
    private boolean started = false;

    private CellInfoSource cellSource;
    private WifiScanner wifiManager;
    private NavRequest request;
    private NBIContext context;
    private List<WifiScanResult> wifiScans;

    // Cache the last returned location.
    Location lastLocation = null;
    /**
     * Posted to the main thread when a cached location can be reused without sending a new
     * request.
     */
    private Runnable refreshCallback = new LocationUpdateRunnable(this);

    /**
     * Starts a network location request from the current cell and WiFi information.
     * 
     * @return true if a request is in progress or was started, false otherwise
     */
    @Override
    public final boolean isActive() {
        // Despite the name, this may start a new location request. The do-while(false) lets each
        // check leave early with break.
        boolean result = false;
        do {
            // Check that we have a valid context and listener.
            if (context == null) break;
            // requestLocation sets the context and delegate; until it has run, nothing is started.
            if (delegate == null) break;

            // Ensure the NetworkLocationListener exists.
            if (listener == null)
                listener = new NetworkLocationListener(this);
            if (listener == null) break;

            // If there is an active request in progress, return true so the
            // provider is not cancelled.
            if (isReady()) {
                result = true;
                break;
            }

            boolean ready = false;
            request = new NavRequest(context, listener);
            if (request != null && cellSource != null) {
                // Type 2 uses CDMA cell info, which counts only when at least one of its ids differs
                // from -1.
                if (cellSource.getPhoneType() == 2) {
                    CdmaCellInfo cellInfo = cellSource.getCdmaCellInfo();
                    if (cellInfo != null
                            && (cellInfo.getBaseStationId() != -1 || cellInfo.getNetworkId() != -1 || cellInfo
                                    .getSystemId() != -1)) {
                        CdmaCellInfo currentCellInfo = cellSource.getCdmaCellInfo();
                        if (currentCellInfo != null) {
                            request.setParameters(currentCellInfo);
                            // The WiFi logging below runs only when Debug.enabled is set and the
                            // last scan time is nonzero.
                            if (Debug.enabled) {
                                EventLogger.logCdmaCellIdRequest(cellSource.getCdmaCellInfo());
                                if (wifiManager != null
                                        && wifiManager.getWifiState() == 2) {
                                    wifiScans = wifiManager.getScanResults();
                                    if (wifiScans != null) {
                                        final int numOfAps = wifiScans.size();
                                        for (final WifiScanResult scan : wifiScans) {
                                            if (wifiManager.getLastScanTime() != 0) {
                                                LocationLog
                                                        .logLocationRequest(
                                                                cellInfo.getSystemId(),
                                                                cellInfo.getNetworkId(),
                                                                cellInfo.getBaseStationId(),
                                                                cellInfo.getId(),
                                                                (byte) numOfAps,
                                                                scan.getMacAddress(),
                                                                scan.getSignalStrength(),
                                                                (int) (System.currentTimeMillis() - wifiManager
                                                                        .getLastScanTime()));
                                            }
                                        }
                                    }
                                }
                            }
                            ready = true;
                        }
                    }
                } else if (cellSource.getPhoneType() == 1) {
                    // For type 1, the serving cell and each neighbouring cell are added;
                    // neighbours get 0 for the first two constructor arguments.
                    ready = true;
                    CellTowerInfo cellInfo = cellSource.getGsmCellInfo();
                    request.setParameters(cellInfo);
                    if (Debug.enabled) {
                        EventLogger.logGsmCellInfoRequest(cellSource.getGsmCellInfo());
                    }
                    List<NeighboringCellInfo> neighboringInfo = cellSource
                            .getNeighboringCellInfo();
                    if (neighboringInfo != null) {
                        for (NeighboringCellInfo ngbCellInfo : neighboringInfo) {
                            int cid = ngbCellInfo.getCid();
                            int lac = ngbCellInfo.getLac();
                            request.setParameters(new CellTowerInfo(0, 0, lac, cid, ngbCellInfo.getRssi()));
                            if (Debug.enabled) {
                                EventLogger.logGsmCellInfoRequest(new CellTowerInfo(0, 0, lac, cid,
                                        ngbCellInfo.getRssi()));
                            }
                        }
                    }
                } else {
                    // Any other phone type goes ahead without cell data.
                    ready = true;
                }
            }

            // ready stays false when there is no usable cell info, no request or no cell source.
            // Look for any WiFi networks in range to add to the request.
            boolean wifiFound = false;
            // WiFi access points are added only in state 2 and only when scan results exist.
            if (wifiManager != null
                    && wifiManager.getWifiState() == 2) {
                wifiScans = wifiManager.getScanResults();
                if (wifiScans != null) {
                    wifiFound = true;
                    for (final WifiScanResult scan : wifiScans) {
                        request.addParameter(scan.getMacAddress(), scan.getSignalStrength());
                    }
                }
            }

            // Ensure that any cell or WiFi data was found.
            if (!wifiFound && !ready) {
                request = null;
                onLocationError(9030);
                break;
            }

            CellInfoManager manager = CellInfoManager.getInstance(null);
            if (manager != null) {

                LocationSnapshot snapshot = manager.getLocationCache();
                if (snapshot != null) {
                    // If the cell or WiFi information has changed, a new request must be sent.
                    CdmaCellInfo cellInfo = cellSource != null ? cellSource.getCdmaCellInfo() : null;
                    CellTowerInfo gsmCell = cellSource != null ? cellSource.getGsmCellInfo() : null;
                    // Changed cell or WiFi data updates the snapshot and falls through to a fresh
                    // request.
                    if (snapshot.hasChanged(cellInfo, gsmCell, wifiScans)) {
                        snapshot.setCellInfo(cellInfo, gsmCell);
                        snapshot.setWifiScans(wifiScans);
                    } else if (snapshot.getLocation() != null) {
                        // Post an asynchronous callback to indicate the location values have not changed.
                        lastLocation = snapshot.getLocation();
                        // With unchanged data and a cached location, the cache is reused, the
                        // request is dropped and the result is reported through refreshCallback.
                        request = null; // forget the request
                        MainThreadPoster handler = MainThreadPoster.getInstance();
                        if (handler != null)
                            handler.post(refreshCallback);


                        result = true;
                        break;
                    }
                }
            }

            // Sent only after cell or WiFi data was gathered and the cache could not answer.
            request.startRequest();

            result = true;
        } while (false);

        return result;
    }

    /**
     * Initialize the Location provider.
     * 
     * @param context
     *            Context of the calling application
     * @param locationListener
     *            the listener that receives the location callbacks
     */
    @Override
    public final void requestLocation(NBIContext context, LocationListener locationListener) {
        // Both arguments are required; if either is null the provider stays unconfigured.
        if (context == null || locationListener == null)
            return;
        this.delegate = locationListener;
        this.context = context;
        wifiManager = WifiScanner.getInstance(this.context);
        // A scan is started now so that results may be ready when isActive runs.
        if (wifiManager.getWifiState() == 2)
            wifiManager.isWifiEnabled();

        // Any failure while attaching the cell source is reported as error 9030 instead of being
        // thrown.
        try {
            cellSource = CellInfoManager.getInstance(this.context).getProvider();
            if (cellSource != null) {
                cellSource.attach(((ContextWrapper) this.context.getInternalObject()).getContext());
            }
        } catch (Exception e) {
            // Report that no cell information is available
            onLocationError(9030);
        }
    }

    /**
     * Forget the current request.
     */
    @Override
    public final void cancel() {
        // Only drops the reference; a request already sent is not stopped here.
        request = null;
    }

    @Override
    public final boolean isReady() {
        return request != null ? request.isRequestInProgress() : false;
    }

    /** Sends the cell and Wi-Fi request, unless one is under way. */
    public final boolean startUpdates() {
        return isActive();
    }

    public final boolean stopUpdates() {
        cancel();
        return true;
    }

    /** Whether a network location can be asked for: the request is sent if none is under way. */
    public final boolean isAvailable() {
        return isActive();
    }
}
