/*
 * Turns a list of network entries into XML beneath the given node, writing a "cdma", "gsm" or
 * "wifi" child for each entry with its identifiers and a signal-strength field. Each network-type
 * container is created only when its first matching entry arrives, so a list with no cells or no
 * wifi adds no empty container, and entries of any other type are skipped.
 */
package zendelia;

/**
 * Records cell and wifi network information into an XML node.
 */
final class NetworkInfoRecorder {
    /**
     * cellInfos must be non-null because its size is read at once; entries are written in list
     * order, and an entry that passes more than one instanceof check is written only by the first
     * matching branch.
     */
    static void recordNetworkInfo(XmlNode node, NetworkInfoList cellInfos) {
        int totalNode = cellInfos.getSize();
        // CDMA and GSM cells share one network-type node, wifi gets its own
        XmlNode cellNode = null;
        XmlNode wifiNode = null;

        for (int i = 0; i < totalNode; i++) {
            KeyedEntry cell = cellInfos.getItem(i);

            if (cell instanceof CdmaCellInfo) {
                CdmaCellInfo cdma = (CdmaCellInfo) cell;

                // Created on the first CDMA entry and reused afterwards; GSM entries test the same
                // reference, so mixed cells end up in one container.
                if (cellNode == null) {
                    cellNode = new XmlNode("network-type", node);
                }

                XmlNode newNode = new XmlNode("cdma",
                        cellNode);
                TileMapRequest.writeLongField(newNode,
                        "nid",
                        (cdma).getNetworkId());
                TileMapRequest.writeLongField(newNode,
                        "sid",
                        (cdma).getSystemId());
                TileMapRequest.writeLongField(newNode,
                        "cellid",
                        Math.abs((cdma).getBaseStationId()));
                // The signal-strength field takes the absolute value of getId(), as cellid does
                // for the base station id; nid and sid are written unchanged.
                TileMapRequest.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((cdma).getId()));
            } else if (cell instanceof CellTowerInfo) {
                CellTowerInfo gsm = (CellTowerInfo) cell;

                if (cellNode == null) {
                    cellNode = new XmlNode("network-type", node);
                }

                XmlNode newNode = new XmlNode("gsm",
                        cellNode);
                TileMapRequest.writeLongField(newNode,
                        "mcc",
                        (gsm).getMcc());
                TileMapRequest.writeLongField(newNode,
                        "mnc",
                        (gsm).getMnc());
                // Only cellid and signal-strength are passed through Math.abs; mcc, mnc and lac
                // are written as returned.
                TileMapRequest.writeLongField(newNode,
                        "lac", (gsm).getLac());
                TileMapRequest.writeLongField(newNode,
                        "cellid",
                        Math.abs((gsm).getCid()));
                TileMapRequest.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((gsm).getId()));
            } else if (cell instanceof WifiAccessPoint) {
                // WifiAccessPoint entries are written as "wifi" under their own network-type node,
                // separate from the one holding cells.
                WifiAccessPoint wifi = (WifiAccessPoint) cell;

                if (wifiNode == null) {
                    wifiNode = new XmlNode("network-type", node);
                }

                XmlNode newNode = new XmlNode("wifi",
                        wifiNode);
                // The BSSID is written as a string field, not through writeLongField like the
                // numeric values.
                FieldCodec.writeString(newNode,
                        "mac-address",
                        (wifi).getBssid());
                TileMapRequest.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((wifi).getId()));
            }
        }
    }
}
