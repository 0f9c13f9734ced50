package zendelia;

import com.alvatec.location.Location;

import java.util.List;

/**
 * LocationSnapshot - helper that checks whether the location inputs have changed.
 */
public final class LocationSnapshot {
    private List<WifiScanResult> wifiScans = null;
    private CdmaCellInfo instance = null;
    private CellTowerInfo gsmCell = null;
    private Location location = null;

    public final void setWifiScans(List<WifiScanResult> scanResults) {
        wifiScans = scanResults;
    }

    public final boolean hasChanged(CdmaCellInfo current, CellTowerInfo currentGsm, List<WifiScanResult> currentScans) {
        boolean changed = false;

        // While no location is stored, every call reports a change.
        if (location == null) {
            changed = true;
        } else if (currentScans == null && wifiScans != currentScans) {
            wifiScans = currentScans;
            changed = true;
        } else if (current == null && instance != current) {
            changed = true;
        } else {
            // Another cell counts as a change whatever the Wi-Fi scans are. If the stored scan list
            // is null and the new one is not, the scans are not compared, but the new list is
            // still stored below.
            if (current != null && instance != null) {
                // CDMA cells are compared only by system, network and base station id.
                if (current.getSystemId() != instance.getSystemId()
                        || current.getNetworkId() != instance.getNetworkId()
                        || current.getBaseStationId() != instance.getBaseStationId()) {
                    changed = true;
                }
            }
            if (currentGsm != null && gsmCell != null) {
                // GSM cells are compared by country, network, area and cell id.
                if (currentGsm.getMcc() != gsmCell.getMcc() || currentGsm.getMnc() != gsmCell.getMnc()
                        || currentGsm.getLac() != gsmCell.getLac() || currentGsm.getCid() != gsmCell.getCid()) {
                    changed = true;
                }
            }
            if (currentScans != null && wifiScans != null) {
                if (currentScans.size() == wifiScans.size()) {
                    // compare individual wifi scans
                    int size = wifiScans.size();
                    int same = 0;
                    // Matching is by MAC address and ignores order. Each new scan counts once if
                    // its MAC appears anywhere in the stored list, so two new scans with the same
                    // MAC can both match one stored entry.
                    for (int i = 0; i < size; i++) {
                        WifiScanResult scan1 = currentScans.get(i);
                        for (int j = 0; j < wifiScans.size(); j++) {
                            WifiScanResult scan2 = wifiScans.get(j);

                            if (scan1.getMacAddress().compareTo(scan2.getMacAddress()) == 0) {
                                same++;
                                break;
                            }
                        }
                    }

                    if (same != size) {
                        changed = true;
                    } else {
                        wifiScans = currentScans;
                    }
                } else {
                    changed = true;
                }
            }

            // The stored scans always take the new list here, whatever the result.
            wifiScans = currentScans;
        }

        return changed;
    }

    public final void setLocation(Location loc) {
        location = loc;
    }

    public final Location getLocation() {
        return location;
    }

    public final void setCellInfo(CdmaCellInfo cdmaInfo, CellTowerInfo gsmInfo) {
        instance = cdmaInfo;
        gsmCell = gsmInfo;
    }

    public final void clear() {
        wifiScans = null;
        instance = null;
        gsmCell = null;
        location = null;
    }

}
